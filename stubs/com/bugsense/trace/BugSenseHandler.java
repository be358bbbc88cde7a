// Stand-in for the BugSense crash-report SDK: there is no report server, so crashes go to the Android log.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public final class BugSenseHandler {
	private static final String TAG = "BugSense";

	public static void setup(Context context, String apiKey) {
		Log.i(TAG, "crash reports go to the log (key " + apiKey + ")");
	}

	public static void log(String tag, Exception error) {
		Log.e(TAG, tag, error);
	}
}
