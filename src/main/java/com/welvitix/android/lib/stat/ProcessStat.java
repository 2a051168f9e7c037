/*
 * Reports a process event that carries a numeric process type.
 */
package com.welvitix.android.lib.stat;

import analytics.Analytics;

import com.welvitix.android.common.manager.DeviceType;

public class ProcessStat {

    /**
     * 用于统计当前程序属于哪种类型
     */
    public static void logProcessEvent(String name, String mode){
        Analytics.newEvent("none_dau")
                .setLabel("process")
                .put("name",name)
                .put("mode",mode)
                .put("type",DeviceType.isMainProcess()?"1":(DeviceType.isChannelProcess()?"2":"3"))
                .commitNow();

    }

}
