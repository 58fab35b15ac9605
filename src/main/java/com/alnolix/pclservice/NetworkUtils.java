/*
 * Static helper that reports whether the active network is connected, giving false when the
 * connectivity service or the active network is missing.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkUtils {

    /**
     * Not instantiable; the class only holds static methods.
     */
    private NetworkUtils() {
    }

    /**
     * @return true when the active network is connected
     */
    static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (cm == null) ? null : cm.getActiveNetworkInfo();
        return (networkInfo != null) && networkInfo.isConnected();
    }
}
