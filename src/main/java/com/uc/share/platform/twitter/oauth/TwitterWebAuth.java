/*
 * Runs Twitter's three-step OAuth 1.0 login, starting from requestToken: the signed request-token
 * call, the authorize page, and the access-token exchange. Each step is started by the previous
 * step's listener. Those listeners read the credentials and the activity held here. The outcome
 * reaches the AuthCallback through onSuccess, onError or onCancel.
 */
package com.uc.share.platform.twitter.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.uc.share.core.AuthCallback;
import com.uc.share.request.BodyStringRequest;
import com.uc.share.net.AbstractException;

import java.util.TreeMap;

public final class TwitterWebAuth {

    // 基本参数
    String callbackUrl;
    String consumerKey;
    String consumerSecret;

    /**
     * Host for the authorization page that RequestTokenListener shows.
     */
    Activity activity = null;
    private AuthCallback listener = null;

    public TwitterWebAuth(Activity a, String consumerKey, String consumerSecret,
                          String callbackUrl, AuthCallback listener) {
        this.activity = a;
        this.listener = listener;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    /**
     * Twitter OAuth 1.0第一步： 获取Request Token
     * <p/>
     * 请求Token，获取到requestToken和TokenSecret后 通过WebAuth拉起Twitter WEB授权页面
     */
    public final void requestToken() {
        // The three-argument signer has no token, so oauth_token is omitted and oauth_callback is
        // signed.
        OAuthSigner2 signer = new OAuthSigner2(consumerKey, consumerSecret, callbackUrl);
        String url = "https://api.twitter.com/oauth/request_token";
        TreeMap<String, String> data = null;
        try {
            data = signer.buildAuthHeaders(url, null, "HMAC-SHA1");
        } catch (Throwable t) {
        }
        BodyStringRequest request = new BodyStringRequest(url, new RequestTokenListener(this));

        // Nothing is returned; the result arrives later through RequestTokenListener.
        request.addHeaders(data);
        request.sendRequest();
    }

    /**
     * Each outcome is dropped when no AuthCallback was given.
     */
    public final void onSuccess(Bundle values) {
        if (listener != null) {
            listener.onSuccess(values);
        }
    }

    public final void onError(AbstractException e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public final void onCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
