package com.uc.share.open;

/**
 * 宿主提供的SDK配置：各平台参数和Http请求实现
 */
public interface IShareConfig {
    /**
     * 平台参数，例如 ("Twitter", "AppKey")；没有配置时返回null
     */
    String getPlatformParams(String platformName, String key);

    /**
     * 执行SDK Http请求的实现
     */
    INetWork getNetWork();
}
