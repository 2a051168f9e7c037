/*
 * Holds the SDK's process-wide state: the application context, the host config, and one
 * NetworkDispatcher built from the config's INetWork and started at once. sdkInitialize sets all
 * three, and until it runs the getters return null.
 */
package com.uc.share.open;

import android.content.Context;

import com.uc.share.net.NetworkDispatcher;

/**
 * SDK入口：保存应用Context、宿主配置和Http请求线程
 */
public final class ShareSdk {

    private static Context sContext;
    private static IShareConfig sConfig;
    private static NetworkDispatcher sDispatcher;

    /**
     * 初始化SDK。再次初始化时换用新的配置，旧的请求线程退出。
     */
    public static synchronized void sdkInitialize(Context context, IShareConfig config) {
        sContext = context.getApplicationContext();
        sConfig = config;
        if (sDispatcher != null) {
            sDispatcher.quit();
        }
        sDispatcher = new NetworkDispatcher(config.getNetWork());
        sDispatcher.start();
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static NetworkDispatcher getNetworkDispatcher() {
        return sDispatcher;
    }

    public static String getPlatformParams(String platformName, String key) {
        // Before initialization this returns null, just as a missing param does.
        return sConfig == null ? null : sConfig.getPlatformParams(platformName, key);
    }
}
