/*
 * Receives the outcome of the Twitter authorization page and, on success, signs and sends the
 * access-token request, whose reply AccessTokenListener handles. It keeps the request-token secret
 * from step one because the access-token call is signed with it. A cancel is forwarded unchanged
 * to TwitterWebAuth.
 */
package com.uc.share.platform.twitter.oauth;

import android.os.Bundle;

import com.uc.share.error.CustomCodeException;
import com.uc.share.request.BodyStringRequest;
import com.uc.share.net.AbstractException;
import com.uc.share.platform.page.WebPageCallback;

import java.util.TreeMap;

final class AuthPageCallback implements WebPageCallback {
    final TwitterWebAuth flow;
    /**
     * Secret from the request-token reply; joined with the consumer secret it forms the HMAC key.
     */
    final String tokenSecret;

    AuthPageCallback(TwitterWebAuth flow, String tokenSecret) {
        this.flow = flow;
        this.tokenSecret = tokenSecret;
    }

    @Override
    public final void onCancel() {
        flow.onCancel();
    }

    /**
     * 授权页面返回结果，e为空时用oauth_verifier换取Access Token
     */
    @Override
    public final void onError(Bundle values, AbstractException e) {
        // A null exception means TwitterWebPage found a verifier on the callback URL; any
        // exception becomes error 21002.
        if (e == null) {
            String oauthToken = values.getString("oauth_token");
            String oauthVerifier = values.getString("oauth_verifier");

            String accessTokenUrl = "https://api.twitter.com/oauth/access_token";
            String url = accessTokenUrl + "?oauth_verifier=" + oauthVerifier;
            // The request token is signed with its secret from step 1. The query parameter is
            // signed with the others, over the URL without its query.
            OAuthSigner2 signer = new OAuthSigner2(flow.consumerKey, flow.consumerSecret, oauthToken,
                    tokenSecret, flow.callbackUrl);
            // The TreeMap keeps the parameters sorted by key, which is the order the signature
            // base string uses.
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("oauth_verifier", oauthVerifier);
            TreeMap<String, String> data = null;
            try {
                data = signer.buildAuthHeaders(accessTokenUrl, params, "HMAC-SHA1");
            } catch (Throwable t) {
            }
            BodyStringRequest request = new BodyStringRequest(url, new AccessTokenListener(flow));
            request.addHeaders(data);
            request.sendRequest();
        } else {
            CustomCodeException err = new CustomCodeException("Twitter", 21002, "Ouath1.0 step 2 getAuthUrl 失败");
            flow.onError(err);
        }
    }
}
