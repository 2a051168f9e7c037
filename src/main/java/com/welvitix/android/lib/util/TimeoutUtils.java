/*
 * Picks a timeout in seconds from a NetworkUtil type string, with 30 as the fallback.
 */
package com.welvitix.android.lib.util;

/**
 * Connect, read and write timeout in seconds for a network type from NetworkUtil: the slower
 * the network, the longer the wait.
 */
public class TimeoutUtils {

    public static int getTimeout(String networkType) {
        if (NetworkUtil.TYPE_WIFI.equals(networkType)) {
            return 15;
        } else if (NetworkUtil.TYPE_4G.equals(networkType)) {
            return 20;
        } else if (NetworkUtil.TYPE_2G.equals(networkType)) {
            return 45;
        }
        // "3g", "unknown", "nonet", null and any other string all get 30 seconds.
        return 30;
    }
}
