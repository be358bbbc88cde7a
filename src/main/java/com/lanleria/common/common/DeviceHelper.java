/*
 * Checks connectivity two ways: isNetworkAvailable asks the system for a connected active network,
 * while isInternetAvailableASync makes a real HTTP request on a new thread and reports back
 * through the caller's Handler.
 */
package com.lanleria.common.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceHelper {

    private static final String CHECK_ADDRESS = "http://connectivity.example/";

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which the check below turns into false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends exactly one message to the handler: what 1 when any HTTP response came back within
     * the timeout, what 0 otherwise.
     */
    public static void isInternetAvailableASync(final Handler handler, final int timeoutMs) {
        new Thread(new Runnable() {
            public void run() {
                int online = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_ADDRESS).openConnection();
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    // Only reaching the server matters; any status, even 404 or 500, leads to
                    // online = 1.
                    conn.getResponseCode();
                    conn.disconnect();
                    online = 1;
                } catch (Exception ignored) {
                }
                handler.sendEmptyMessage(online);
            }
        }).start();
    }
}
