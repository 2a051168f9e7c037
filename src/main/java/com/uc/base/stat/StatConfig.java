/*
 * Holds the settings copied from a StatConfigBuilder when build runs. The constructor and getters
 * are package-private, and StatManager.start reads the getters to configure the file store, the
 * uploader and the common params. Changing the builder afterwards does not affect an instance
 * already built.
 */
package com.uc.base.stat;

/**
 * 功能开关个参数配置类，只能通过StatConfigBuilder的build方法生成
 */
public class StatConfig {

    private String requestHost;
    private String appId;
    private String sdkVersion;
    private String ltValue;
    /**
     * Retention is in seconds and is compared against file age by the file store.
     */
    private long retentionTime;
    private int cacheSize;
    /**
     * The flush interval is in seconds; EventTask multiplies it by 1000 to get milliseconds.
     */
    private long flushInterval;

    StatConfig(StatConfigBuilder builder){
        this.retentionTime = builder.retentionTime;
        this.requestHost = builder.requestHost;
        this.sdkVersion = builder.sdkVersion;
        this.appId = builder.appId;
        this.cacheSize = builder.cacheSize;
        this.ltValue = builder.ltValue;
        this.flushInterval = builder.flushInterval;
    }

    String getRequestHost() {
        return requestHost;
    }

    String getSdkVersion() {
        return sdkVersion;
    }

    long getRetentionTime() {
        return retentionTime;
    }

    String getAppId() {
        return appId;
    }

    int getCacheSize() {
        return cacheSize;
    }

    String getLtValue() {
        return ltValue;
    }

    long getFlushInterval() {
        return flushInterval;
    }

    /**
     * Written to the debug log when start runs with debugging on.
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("retention time ").append(retentionTime).append(", ");
        builder.append("request host ").append(requestHost).append(", ");
        builder.append("sdk version ").append(sdkVersion).append(", ");
        builder.append("app id ").append(appId).append(", ");
        builder.append("cache size ").append(cacheSize).append(", ");
        builder.append("lt value ").append(ltValue).append(", ");
        builder.append("flush interval ").append(flushInterval).append("]");
        return builder.toString();
    }
}
