/*
 * Writes debug-level log lines only while RismConfig.enabled is true.
 */
package com.uc.base.rism.sysinfo;

import android.util.Log;

import com.uc.base.rism.RismConfig;

public class DebugLog {

    public static void log(String tag, String content) {
        if (RismConfig.enabled) {
            Log.d(tag, content);
        }
    }
}
