/*
 * Sends fixed-format analytics events through Analytics. These cover preset loading, network
 * timing and results labelled with a library name, app creation and start time, and per-thread
 * crash counts. Numeric and boolean values are converted with String.valueOf before they are sent.
 * logStartTime also keeps the start time in shared preferences.
 */
package com.welvitix.android.lib.stat;

import analytics.Analytics;

import com.welvitix.android.lib.util.SharedPrefsUtil;

public class AppEventStat {

    public static void logPreset(boolean flag, String soName) {
        Analytics.newEvent("none_dau")
                .setEventName("from_preset")
                .setLabel(soName)
                .put("preset", String.valueOf(flag))
                .commit();
    }

    /**
     * This uses the same "net_statistic" event name and label as logNetStatistic but sends timing
     * keys instead of state and error keys. A costTimes of 12.5 is sent as "12.5".
     */
    public static void logNetTime(String path,String soName,double costTimes, boolean fromCache) {
        Analytics.newEvent("none_dau")
                .setEventName("net_statistic")
                .setLabel(soName)
                .put("net_path", path)
                .put("net_time", String.valueOf(costTimes))
                .put("net_cache", String.valueOf(fromCache))
                .commit();
    }

    public static void logNetStatistic(String path,String soName,boolean flag, boolean fromCache,String errMsg) {
        Analytics.newEvent("none_dau")
                .setEventName("net_statistic")
                .setLabel(soName)
                .put("net_state", String.valueOf(flag))
                .put("net_cache", String.valueOf(fromCache))
                .put("net_log", errMsg)
                .put("net_path", path)
                .commit();
    }

    public static void logApplicationCreate() {
        Analytics.trackDauLabel("startApp", "applicationCreate");
    }

    public static void logStartTime(long l) {
        Analytics.trackDau("startApp", "startTime", String.valueOf(l));
        // The same value is saved under "oldStartTime" after it is reported.
        SharedPrefsUtil.saveLong("oldStartTime", l);
    }

    public static void logCrashCount(String threadName, int crashCount) {

        // The thread name is passed as the first argument, ahead of the "crash" and "count"
        // fields.
        Analytics.trackDauWithExtra(threadName, "crash","count", String.valueOf(crashCount));

    }
}
