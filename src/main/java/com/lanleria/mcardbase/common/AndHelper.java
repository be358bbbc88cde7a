package com.lanleria.mcardbase.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class AndHelper {

	/**
	 * Placeholder package of the paid "Unleashed" edition.
	 */
	private static final String UNLEASHED_PACKAGE_NAME = "com.lanleria.mcardbase.unleashed";

	/**
	 * Opens the store page of the paid edition.
	 */
	public static void OpenUnleashed(Activity activity) {
		startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + UNLEASHED_PACKAGE_NAME)));
	}

	/**
	 * When no installed app handles the intent the player is told, and the screen stays open.
	 */
	static void startActivity(Activity activity, Intent intent) {
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(activity, "No application can open this link.", Toast.LENGTH_LONG).show();
		}
	}
}
