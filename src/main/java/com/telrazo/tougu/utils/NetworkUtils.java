/*
 * Reads the active network from ConnectivityManager; both checks share one private lookup and
 * treat a missing manager or no active network as offline.
 */
package com.telrazo.tougu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * @return true when some network is connected or connecting
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Looser than isNetworkConnected: a network still connecting also counts.
        return info != null && info.isAvailable() && info.isConnectedOrConnecting();
    }

    /**
     * @return true when the active network is connected
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The service is fetched from the application context rather than from the passed context
        // itself.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
