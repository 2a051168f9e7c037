/*
 * Twitter platform that requires app key, secret and callback URL from SDK parameters before
 * starting. Access tokens are kept in static fields mirrored to CacheStore. login uses single
 * sign-on through the Twitter app when OAuthSigner's check passes and falls back to web
 * authorisation otherwise. Both paths save tokens and pass the token bundle to the static
 * loginListener, while cancels and errors become the platform's single posted result.
 */
package com.uc.share.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.share.core.AuthListener;
import com.uc.share.error.CustomCodeException;
import com.uc.share.platform.twitter.oauth.OAuthSigner;
import com.uc.share.platform.twitter.oauth.TwitterWebAuth;
import com.uc.share.util.CacheCleaner;
import com.uc.share.util.CacheStore;
import com.uc.share.util.ShareUtils;

import java.util.ArrayList;

public class TwitterPlatform extends Platform {
    public static String appKey = null;
    public static String appSecret = null;
    public static String callbackUrl = null;

    /**
     * Static and reloaded from CacheStore by each initConfig, so every instance shares the most
     * recently saved or loaded pair.
     */
    private static String accessToken = null;
    private static String accessTokenSecret = null;

    /**
     * Static, so the latest call to login decides which listener both the single sign-on result
     * and the web-auth callback reach.
     */
    static AuthListener loginListener;

    /**
     * Each value is cached only when non-empty, and cache failures are swallowed. Both fields are
     * assigned regardless, so passing null clears the in-memory copy while any cached value stays.
     */
    public static void saveTokens(String token, String tokenSecret) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty("Twitter")) {
            try {
                CacheStore api = new CacheStore();
                api.putCached("Twitter" + "_token", token, Long.MAX_VALUE);
            } catch (Exception e) {
                //ignore exception
            }
        }
        if (!TextUtils.isEmpty(tokenSecret) && !TextUtils.isEmpty("Twitter")) {
            try {
                CacheStore api = new CacheStore();
                api.putCached("Twitter" + "_tokenSecert", tokenSecret, Long.MAX_VALUE);
            } catch (Exception e) {
                //ignore exception
            }
        }
        accessToken = token;
        accessTokenSecret = tokenSecret;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getCallbackUrl() {
        return callbackUrl;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getAccessTokenSecret() {
        return accessTokenSecret;
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(accessTokenSecret);
    }

    /**
     * Removes both cache entries under the same keys saveTokens writes, then clears the fields.
     */
    public static void clearTokens() {
        CacheCleaner.clearCache("Twitter" + "_token");
        CacheCleaner.clearCache("Twitter" + "_tokenSecert");
        accessToken = null;
        accessTokenSecret = null;
    }

    @Override
    public final String getPlatformName() {
        return "Twitter";
    }

    @Override
    public final void onFragmentResult(int requestCode, int responseCode, Intent data) {
        // 10101 is the request code startSsoActivity uses, so only that result is handled and
        // other codes are ignored.
        if (10101 == requestCode) {
            if (responseCode == Activity.RESULT_OK) {
                String token = data.getStringExtra("tk");
                String tokenSecret = data.getStringExtra("ts");
                String screen_name = data.getStringExtra("screen_name");
                // Token and secret come from the "tk" and "ts" extras. A missing user id defaults
                // to 0, so the bundle then carries "0".
                long user_id = data.getLongExtra("user_id", 0);

                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
                    TwitterPlatform.saveTokens(token, tokenSecret);
                }

                // The bundle is sent even when the token or secret is empty; only saving them is
                // skipped.
                Bundle bundle = new Bundle();
                bundle.putString("oauth_token", token);
                bundle.putString("oauth_token_secret", tokenSecret);
                bundle.putString("screen_name", screen_name);
                bundle.putString("user_id", String.valueOf(user_id));

                if (loginListener != null) {
                    loginListener.onSuccess(bundle);
                }
            } else if (responseCode == Activity.RESULT_CANCELED && data == null) {
                //user cancel sso auth
                cancel();
            } else if (data != null && data.hasExtra("auth_error")) {
                // Reached when the result is neither OK nor a cancel without data. An "auth_error"
                // extra selects this message, and any other case gets the next one, both with code
                // 21000.
                onError(new CustomCodeException(getPlatformName(), 21000, "Twitter auth error"));
            } else {
                onError(new CustomCodeException(getPlatformName(), 21000, "Twitter SSO Authorize failed"));
            }
        }
    }

    /**
     * 启动twitter登录
     */
    public final void login(AuthListener authListener) {
        loginListener = authListener;
        // When OAuthSigner.checkTwitterSignature passes, login goes through the Twitter app.
        // Otherwise TwitterWebAuth requests a token from the assist activity and reports through
        // TwitterPlatformListener.
        if (OAuthSigner.checkTwitterSignature(getContext())) {
            CustomCodeException exception = startSsoActivity();
            // A failed launch becomes the posted error result. A successful launch returns null,
            // and the outcome arrives later in onFragmentResult.
            if (exception != null) {
                onError(exception);
            }
        } else {
            new TwitterWebAuth(getActivity(), appKey, appSecret, callbackUrl, new TwitterPlatformListener(this)).requestToken();
        }
    }

    @Override
    protected final ArrayList<PlatformMethodHandler> getMethodHandlers() {
        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.twitter.login.TwitterLoginMethod", TwitterPlatform.class,
                this));

        methodHandlers.add(ShareUtils.createHandler("com.uc.share.platform.twitter.share.TwitterShareMethod", TwitterPlatform.class,
                this));

        return methodHandlers;
    }

    @Override
    protected final void initConfig() {
        appKey = getParam("AppKey");
        appSecret = getParam("AppSecret");
        callbackUrl = getParam("CallbackUrl");

        accessToken = new CacheStore().getCached("Twitter" + "_token");
        accessTokenSecret = new CacheStore().getCached("Twitter" + "_tokenSecert");
    }

    @Override
    protected final boolean isConfigValid() {
        return !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && !TextUtils.isEmpty(callbackUrl);
    }


    /**
     * Opens the Twitter app's SingleSignOnActivity from the assist page, passing app key and
     * secret as "ck" and "cs" extras. It returns null when the launch succeeds, code 10004 when no
     * such activity exists and 10005 for any other failure.
     */
    private CustomCodeException startSsoActivity() {
        CustomCodeException error = null;
        ComponentName comp = new ComponentName("com.twitter.android",
                "com.twitter.android.SingleSignOnActivity");
        Intent intent = new Intent().setComponent(comp);
        intent.putExtra("ck", appKey)
                .putExtra("cs", appSecret);
        try {
            getPageHelper().startActivityForResult(intent, 10101);
        } catch (ActivityNotFoundException e) {
            error = new CustomCodeException(getPlatformName(), 10004, "Twittter app 应用未安装");
        } catch (Exception e) {
            error = new CustomCodeException(getPlatformName(), 10005, "Twittter app 启动失败");
        }

        return error;
    }


}
