package com.dalvitix.dev15.frenchaudiobiblecanadianversion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether a network can be used, and whether queued downloads may run now (on Wi-Fi).
 * AppInitializer gives it the application Context when a screen is created; until then a network
 * counts as usable and downloads wait.
 */
final class NetworkUtils {

    static Context context;

    private static NetworkInfo getActiveNetwork() {
        // Returns null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    static boolean isConnected() {
        if (context == null)
            return true;
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    static boolean isWifi() {
        if (context == null)
            return false;
        NetworkInfo info = getActiveNetwork();
        // Only TYPE_WIFI counts; mobile data and other types return false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
