// Stand-in for the GCM broadcast receiver: forwards push intents to the app's push service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.deliver(context, intent);
	}
}
