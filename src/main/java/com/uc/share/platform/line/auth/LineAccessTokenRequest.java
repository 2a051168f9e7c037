/*
 * Exchanges an OAuth authorization code for tokens. requestAccessToken posts a form to the token
 * endpoint with an AccessTokenResponseListener attached, and that listener calls notifySuccess or
 * notifyFailure. When the callback is null, results are dropped.
 */
package com.uc.share.platform.line.auth;

import android.os.Bundle;

import com.uc.share.core.AuthCallback;
import com.uc.share.request.FormStringRequest;
import com.uc.share.net.AbstractException;

import java.util.TreeMap;

public final class LineAccessTokenRequest {
    private String clientId;
    private String clientSecret;
    private AuthCallback callback;

    public LineAccessTokenRequest(String clientId, String clientSecret, AuthCallback callback) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.callback = callback;
    }

    /**
     * Called by AccessTokenResponseListener with a Bundle holding access_token, refresh_token and
     * expires_in.
     */
    public final void notifySuccess(Bundle bundle) {
        if (callback != null) {
            callback.onSuccess(bundle);
        }
    }

    public final void notifyFailure(AbstractException error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    /**
     * The outcome is delivered only through the listener and the callback, never as a return
     * value. Client credentials come from the constructor.
     */
    public final void requestAccessToken(String code) {
        TreeMap<String, String> headers = new TreeMap<>();
        // The header matches the form fields added below through addField.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        FormStringRequest request = new FormStringRequest("https://api.line.me/v1/oauth/accessToken", new AccessTokenResponseListener(this));
        request.addHeaders(headers);
        request.addField("grant_type", "authorization_code");
        request.addField("client_id", clientId);
        request.addField("client_secret", clientSecret);
        request.addField("code", code);
        request.sendRequest();
    }

}
