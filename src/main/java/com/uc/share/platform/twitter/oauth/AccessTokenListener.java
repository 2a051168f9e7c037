/*
 * Handles the reply to the access-token request that AuthPageCallback sends, the last OAuth 1.0
 * step. The form-encoded body is split into a bundle. The bundle reaches TwitterWebAuth.onSuccess
 * only when both oauth_token and oauth_token_secret are present; every other outcome becomes error
 * 21003 through TwitterWebAuth.onError.
 */
package com.uc.share.platform.twitter.oauth;

import android.os.Bundle;

import com.uc.share.error.CustomCodeException;
import com.uc.share.request.RequestException;
import com.uc.share.net.ShareRequest;

/**
 * 获取Access Token
 * <p/>
 * 获取到Access_token和Access_token_secret后回调给调用方
 */
final class AccessTokenListener implements ShareRequest.ResponseListener {
    final TwitterWebAuth flow;

    AccessTokenListener(TwitterWebAuth flow) {
        this.flow = flow;
    }

    @Override
    public final void onResponseFailure(Exception e, Object context) {
        //ret_token code 21003
        CustomCodeException err = new CustomCodeException("Twitter", 21003, "Ouath 1.0 step 3 access token 失败");
        // A RequestException's status code is copied into the error's platform info; a null or
        // other exception leaves that info untouched.
        if (e != null && e instanceof RequestException) {
            int statusCode = ((RequestException) e).getCode();
            err.getPlatformErrorInfo().setErrorCode(statusCode);
        }
        flow.onError(err);
    }

    @Override
    public final void onResponseSuccess(Object response, Object context, boolean recreate) {
        String rt = (String) response;
        if (rt != null) {
            String oauthTokenPairs[] = rt.split("&");
            final int oauthTokenPairsLen = oauthTokenPairs.length;
            Bundle bundle = new Bundle();
            for (int i = 0; i < oauthTokenPairsLen; i++) {
                String oauthTokenPair = oauthTokenPairs[i];
                if (oauthTokenPair != null) {
                    // For example, "oauth_token=abc&oauth_token_secret=xyz&user_id=7" gives three
                    // entries. A pair with no '=' or an empty value splits into one piece and is
                    // skipped, and any text after a second '=' is dropped.
                    String oauthToken[] = oauthTokenPair.split("=");
                    if (oauthToken.length >= 2) {
                        bundle.putString(oauthToken[0], oauthToken[1]);
                    }
                }
            }

            if (bundle.containsKey("oauth_token")
                    && bundle.containsKey("oauth_token_secret")) {
                flow.onSuccess(bundle);
                return;
            }
        }
        // A null body or a missing key falls through to the failure path with a null exception.
        onResponseFailure(null, context);
    }
}
