/*
 * Classifies the device's connection as none, WiFi or other, using the active network and falling
 * back to the first connected network.
 */
package com.uc.base.rism.sysinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return 0 无网络，1 WiFi，2 其他网络
     */
    public static int getNetworkType(Context context) {
        int type = 0;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null && info.isConnected()) {
            // Any connected type other than TYPE_WIFI, such as mobile, maps to 2.
            type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        }
        return type;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo activeNetworkInfo = null;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            activeNetworkInfo = cm.getActiveNetworkInfo();
            // When the system reports no active network, all networks are scanned and the first
            // connected one is used.
            if (activeNetworkInfo == null) {
                NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo != null && networkInfo.isConnected()) {
                            activeNetworkInfo = networkInfo;
                            break;
                        }
                    }
                }
            }
        }
        return activeNetworkInfo;
    }
}
