/*
 * Starts a login on Line, Twitter or Facebook. Each method first rejects a null listener, then
 * packs a Bundle with action id 0 and the platform name. It hands that Bundle and the caller's
 * listener to the ResultNotifier singleton.
 */
package com.uc.share.open;

import android.os.Bundle;

import com.uc.share.core.ResultNotifier;

public class LoginClient {

    /**
     * 进行Line平台登录
     * @param listener 授权事件监听
     */
    public static void doLineLogin(OnActionListener listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        // Action id 0 marks a login; the share methods in ShareClient use 1.
        arg.putInt("actionId", 0);
        arg.putString("platformName", "Line");
        ResultNotifier.getInstance().send(arg, listener);
    }

    private static void checkListener(OnActionListener listener) {
        if (listener == null) {
            throw new NullPointerException("OnShareActionListener can not be null");
        }
    }

    /**
     * 进行Twitter 平台登录
     * @param listener 授权事件监听
     */
    public static void doTwitterLogin(OnActionListener listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 0);
        arg.putString("platformName", "Twitter");
        ResultNotifier.getInstance().send(arg, listener);
    }

    /**
     * 进行Facebook平台登录
     * @param listener 授权事件监听
     */
    public static void doFacebookLogin(OnActionListener listener) {
        checkListener(listener);
        Bundle arg = new Bundle();
        arg.putInt("actionId", 0);
        arg.putString("platformName", "Facebook");
        ResultNotifier.getInstance().send(arg, listener);
    }

}
