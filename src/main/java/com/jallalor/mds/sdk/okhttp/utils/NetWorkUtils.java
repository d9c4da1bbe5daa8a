/*
 * Reads the active network from ConnectivityManager and sorts it into none, Wi-Fi or other. The
 * no-argument form turns that result into a yes/no answer.
 */
package com.jallalor.mds.sdk.okhttp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jallalor.mds.sdk.okhttp.JbtOkHttp;

/**
 * Network state. isNetworkAvailable(Context) gives 0 without a connection, 1 on Wi-Fi and 2 on
 * any other connection.
 */
public class NetWorkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    public static int isNetworkAvailable(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that is known but not connected all
        // count as none.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Every type but Wi-Fi, such as Ethernet or a cellular link, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    /** Same check against the application context that JbtOkHttp was started with. */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(JbtOkHttp.getInstance().getContext()) != NETWORK_NONE;
    }
}
