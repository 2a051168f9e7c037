/*
 * Handles the reply to the request-token call, OAuth step one. The form-encoded body is parsed
 * into a map. When both the token and its secret are there, it opens TwitterWebPage on the Twitter
 * authorize URL for that token and hands the secret to an AuthPageCallback for the next step. A
 * failed request or an incomplete body ends the flow with error 21001 through
 * TwitterWebAuth.onError.
 */
package com.uc.share.platform.twitter.oauth;

import com.uc.share.error.CustomCodeException;
import com.uc.share.request.RequestException;
import com.uc.share.net.ShareRequest;
import com.uc.share.platform.page.PlatformWebPage;
import com.uc.share.platform.twitter.TwitterWebPage;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求Token
 * <p/>
 * 请求Token，获取到requestToken和TokenSecret后 通过WebAuth拉起Twitter WEB授权页面
 */
final class RequestTokenListener implements ShareRequest.ResponseListener {
    final TwitterWebAuth flow;

    RequestTokenListener(TwitterWebAuth flow) {
        this.flow = flow;
    }

    @Override
    public final void onResponseFailure(Exception e, Object context) {
        //ret_token code 21001
        CustomCodeException err = new CustomCodeException("Twitter", 21001, "Ouath1.0 step 1 request token 失败");
        // A RequestException's status code is copied into the error's platform info.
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
            Map<String, String> resultMap = new HashMap<String, String>();
            for (int i = 0; i < oauthTokenPairsLen; i++) {
                String oauthTokenPair = oauthTokenPairs[i];
                if (oauthTokenPair != null) {
                    // This is the same parsing as in AccessTokenListener: pairs without a value
                    // are skipped, and a later duplicate key replaces an earlier one.
                    String oauthToken[] = oauthTokenPair.split("=");
                    if (oauthToken.length >= 2) {
                        resultMap.put(oauthToken[0], oauthToken[1]);
                    }
                }
            }

            // Both oauth_token and oauth_token_secret must be present. Otherwise the flow gets
            // error 21001.
            if (resultMap.containsKey("oauth_token") && resultMap.containsKey("oauth_token_secret")) {

                String token = resultMap.get("oauth_token");
                String tokenSecret = resultMap.get("oauth_token_secret");

                // Only the token goes into the URL; the secret stays in the callback for signing
                // step three.
                String url = "https://api.twitter.com/oauth/authorize?oauth_token=" + token;

                AuthPageCallback callback = new AuthPageCallback(flow, tokenSecret);

                // The page watches for flow.callbackUrl, the same value that was signed as
                // oauth_callback in step one.
                final PlatformWebPage page = new TwitterWebPage(flow.callbackUrl);
                page.show(flow.activity, null, url, callback);
                return;
            }
        }
        onResponseFailure(null, context);
    }
}
