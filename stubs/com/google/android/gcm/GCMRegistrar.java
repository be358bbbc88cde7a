// Stand-in for the GCM push registrar: with no push server, it makes a random registration id itself and hands it
// (or the unregistration) to the app's push service the way GCM would, keeping its state in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REG_ID = "regId", ON_SERVER = "onServer";

	// The stand-in needs no push services on the device.
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		findService(context);
	}

	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		prefs(context).edit().putString(REG_ID, id).apply();
		deliver(context, new Intent(REGISTRATION).putExtra("registration_id", id));
	}

	public static void unregister(Context context) {
		String id = prefs(context).getString(REG_ID, "");
		prefs(context).edit().remove(REG_ID).apply();
		deliver(context, new Intent(REGISTRATION).putExtra("unregistered", id));
	}

	public static boolean isRegistered(Context context) {
		return prefs(context).getString(REG_ID, "").length() > 0;
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(ON_SERVER, flag).apply();
	}

	// Starts the manifest's service that extends GCMBaseIntentService with a copy of the intent.
	static void deliver(Context context, Intent intent) {
		context.startService(new Intent(intent).setClassName(context, findService(context)));
	}

	private static String findService(Context context) {
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo s : services)
				if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(s.name)))
					return s.name;
		} catch (Exception e) {
		}
		throw new IllegalStateException("No service extending GCMBaseIntentService in the manifest");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
}
