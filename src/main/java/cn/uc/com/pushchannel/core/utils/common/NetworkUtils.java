/*
 * Checks connectivity through the ConnectivityManager of the application context held by
 * ContextHolder, so callers need no Context of their own.
 */
package cn.uc.com.pushchannel.core.utils.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.com.pushchannel.core.utils.b.ContextHolder;

public class NetworkUtils {

    /**
     * True when the active network is connected or connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ContextHolder.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network means none is up; a network that is still connecting counts as
        // available.
        return info != null && info.isConnectedOrConnecting();
    }
}
