/*
 * Facebook platform that reads "AppKey" and "AppSecret" from the SDK's platform parameters at
 * construction. It only starts an action when the app key is non-empty. Actions are offered to a
 * login handler and then a share handler, both built from class names, and activity results from
 * the assist page go to whichever handler accepted the action.
 */
package com.uc.share.platform;

import android.content.Intent;
import android.text.TextUtils;

import com.uc.share.util.ShareUtils;

import java.util.ArrayList;

public class FacebookPlatform extends Platform {
    /**
     * Static, so getAppKey returns the key read by the most recently constructed instance.
     */
    private static String appKey = null;
    private static String appSecret = null;

    public static String getAppKey() {
        return appKey;
    }

    @Override
    public final String getPlatformName() {
        return "Facebook";
    }

    @Override
    public final void onFragmentResult(int requestCode, int responseCode, Intent data) {
        if (getCurrentHandler() != null) {
            getCurrentHandler().onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public final ArrayList<PlatformMethodHandler> getMethodHandlers() {
        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.facebook.login.FacebookLoginMethod", FacebookPlatform.class,
                this));

        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.facebook.share.FacebookShareMethod", FacebookPlatform.class,
                this));

        return methodHandlers;
    }

    @Override
    protected final boolean isConfigValid() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appKey);
    }

    @Override
    protected final void initConfig() {
        appKey = getParam("AppKey");
        appSecret = getParam("AppSecret");
    }
}
