package com.lanleria.mcardbase.common;

import android.app.Activity;

import com.lanleria.mcardbase.R;

import java.util.Scanner;

public class EulaUtils {

	/**
	 * The Terms of Service text, read whole from res/raw/eula.txt.
	 */
	public static CharSequence getEulaMessage(Activity activity) {
		Scanner scanner = new Scanner(activity.getResources().openRawResource(R.raw.eula), "UTF-8");
		try {
			return scanner.useDelimiter("\\A").next();
		} finally {
			scanner.close();
		}
	}
}
