/*
 * Reports the gap between two timestamps kept on MainApplication, and reads them when called, so
 * both must be set first.
 */
package com.welvitix.android.lib.tech;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.stat.AppEventStat;

/**
 * Technical stats of the app's start, sent once the start is over.
 */
public class TechModule {

    /**
     * Reports the start time: from loading the application class to its onCreate.
     */
    public static void init() {
        AppEventStat.logStartTime(MainApplication.createTime - MainApplication.launchTime);
    }
}
