package com.lanleria.common.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id is a random UUID created on first use and kept in the app's preferences, so it stays the
 * same across launches.
 */
public class DeviceUDIDFactory {

    private static final String PREFS_NAME = "deviceudidprefs";
    private static final String PREFS_UDID = "udid";

    private UUID uuid;

    public DeviceUDIDFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_UDID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREFS_UDID, id).commit();
        }
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
