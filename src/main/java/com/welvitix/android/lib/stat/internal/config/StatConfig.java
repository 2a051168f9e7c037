/*
 * Holds global, mutable statistics settings as static fields.
 */
package com.welvitix.android.lib.stat.internal.config;

import android.app.Application;

import java.util.List;

/**
 * <p>Description:统计配置</p>
 */

public class StatConfig {

    /**
     * StatManager.init assigns this field.
     */
    public static Application application;

    //行为日志开关
    public static boolean enableAutoTrack = true;
    //网络日志开关
    public static boolean enableNetStat = true;
    //行为日志debug模式开关
    public static boolean enableDebug = false;
    //数据队列个数
    public static int maxCacheSize = 100;
    //session 超时时长(毫秒)
    public static int sessionTimeout = 60 * 60 * 1000;
    //行为日志采样率
    public static double sampleRate = 0.8;
    //详细采样率
    public static double fullSampleRate = 1.0;
    //点击事件采样率
    public static int clickSampleRate = 100;
    //页面采样点采样率
    public static int pageSampleRate =100;
    //无埋点页面白名单
    public static List<String> whiteList;

}
