/*
 * Writes debug and verbose messages under the tag ViewTracker, only while StatConfig.enableNetStat
 * is true.
 */
package com.welvitix.android.lib.stat.internal.util2;

import android.util.Log;

import com.welvitix.android.lib.stat.internal.config.StatConfig;

public class LogUtils {
    public static void debug(String msg) {
        if (StatConfig.enableNetStat) {
            Log.d("ViewTracker", msg);
        }
    }

    public static void verbose(String msg) {
        if (StatConfig.enableNetStat) {
            Log.v("ViewTracker", msg);
        }
    }
}
