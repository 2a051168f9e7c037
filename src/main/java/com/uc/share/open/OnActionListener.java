package com.uc.share.open;

import android.os.Bundle;

/**
 * 本地分享或授权的事件监听抽象类
 */
public abstract class OnActionListener implements OnActionListenerImpl {

    /**
     * 本地分享或授权动作回调执行的前置通知函数，主要用于修改请求参数。
     * 如果不需要修改参数，直接把参数返回即可
     *
     * @param platformName 平台名称
     * @param shareParams  分享参数
     * @return 要修改的Bundle
     */
    public Bundle onPreAction(String platformName, Bundle shareParams) {
        // Returning the input unchanged is the default, so overriding is optional.
        return shareParams;
    }
}
