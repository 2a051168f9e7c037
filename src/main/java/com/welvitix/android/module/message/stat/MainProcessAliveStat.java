/*
 * Reports how many whole minutes have passed since this method last ran, and stores the current
 * time in shared preferences each time it runs.
 */
package com.welvitix.android.module.message.stat;

import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageLogger;

/**
 * 守护进程统计
 */

public class MainProcessAliveStat {

    private static final String LABEL = "main_proc_alive";

    private static final String TIME_INTERVAL = "time_interval";

    public static void reportMainProcessAlive() {
        MessageLogger.debug("mainProcAlive");
        long aliveTime = SharedPrefsUtil.getLong3("main_proc_alive_time");
        long currentTime = System.currentTimeMillis();

        long timeInterval = 0L;
        // With no stored time (0 or less) the interval is 0. Otherwise integer division drops
        // seconds: a stored time 330000 ms before now gives 330000 / 60000 = 5 minutes.
        if (aliveTime > 0) {
            timeInterval = (currentTime - aliveTime) / (1000 * 60);
        }
        SharedPrefsUtil.saveLong("main_proc_alive_time", currentTime);
        ViewTracker.getPageRecord("")
                .setLabel(LABEL)
                .putParam(TIME_INTERVAL, String.valueOf(timeInterval))
                .commit();
    }
}
