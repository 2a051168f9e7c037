/*
 * Parses the token endpoint's JSON reply and hands the result back to the owning
 * LineAccessTokenRequest, which passes it on to its AuthCallback. A failed request and a malformed
 * body both end in notifyFailure with a ServerErrorException.
 */
package com.uc.share.platform.line.auth;

import android.os.Bundle;

import com.uc.share.error.ServerErrorException;
import com.uc.share.net.ShareRequest;

import org.json.JSONObject;

final class AccessTokenResponseListener implements ShareRequest.ResponseListener {
    final LineAccessTokenRequest owner;

    AccessTokenResponseListener(LineAccessTokenRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponseFailure(Exception exception, Object response) {
        owner.notifyFailure(new ServerErrorException("Line", "Line Ouath AccessToken 失败"));
    }

    @Override
    public final void onResponseSuccess(Object data, Object extra, boolean isCached) {
        String jsonTokens = (String) data;
        try {
            JSONObject json = new JSONObject(jsonTokens);
            // optString and optLong do not throw on missing keys; a reply without expires_in gives
            // 0. Only malformed JSON reaches the catch.
            String accessToken = json.optString("access_token");
            long expiresIn = json.optLong("expires_in");
            String refreshToken = json.optString("refresh_token");
            // The Bundle keys repeat the JSON field names, so receivers read access_token,
            // refresh_token and expires_in.
            Bundle bundle = new Bundle();
            bundle.putString("access_token", accessToken);
            bundle.putString("refresh_token", refreshToken);
            bundle.putLong("expires_in", expiresIn);
            owner.notifySuccess(bundle);
        } catch (Exception e) {
            owner.notifyFailure(new ServerErrorException("Line", "Line Ouath AccessToken 解析参数异常"));
        }
    }
}
