/*
 * Collects configuration with defaults and produces a StatConfig, with each setter returning the
 * builder for chaining. The host, app id and lt value setters ignore null or empty input and keep
 * the default, while setSdkVersion stores whatever it gets, including null. Cache size, flush
 * interval and retention are package-private fields with no public setter. A cache size of 5 means
 * a flush once five distinct events are cached.
 */
package com.uc.base.stat;

import android.text.TextUtils;

/**
 * 功能开关及参数配置的统一构造方法，使用Builder模式
 */

public class StatConfigBuilder {
    /**
     * 默认数据有效期，单位为秒，默认3天
     */
    long retentionTime = 259200L;

    /**
     * 默认请求日志收集的域名
     */
    String requestHost = "collector.example";
    String appId = "YOUR_APP_ID";

    String sdkVersion;

    /**
     * 默认本地缓存的日志最大数量
     */
    int cacheSize = 5;

    /**
     * 默认lt字段值
     */
    String ltValue = "ev";

    /**
     * 默认日志强制刷新的时间间隔，单位为秒，默认15S
     */
    long flushInterval = 15;

    public StatConfigBuilder(){

    }

    public StatConfig build(){
        return new StatConfig(this);
    }

    public StatConfigBuilder setRequestHost(String requestHost){
        if(!TextUtils.isEmpty(requestHost)) {
            this.requestHost = requestHost;
        }
        return this;
    }

    public StatConfigBuilder setSdkVersion(String sdkVersion){
        this.sdkVersion = sdkVersion;
        return this;
    }

    public StatConfigBuilder setAppId(String appId){
        if(!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        return this;
    }

    public StatConfigBuilder setLtValue(String ltValue){
        if(!TextUtils.isEmpty(ltValue)) {
            this.ltValue = ltValue;
        }
        return this;
    }
}
