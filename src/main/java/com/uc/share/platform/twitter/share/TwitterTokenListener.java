/*
 * Receives login results and resumes the pending Twitter share with the new OAuth token and secret
 * taken from the returned Bundle.
 */
package com.uc.share.platform.twitter.share;

import android.os.Bundle;

import com.uc.share.bean.ShareParams;
import com.uc.share.core.AuthListener;

final class TwitterTokenListener implements AuthListener {
    final ShareParams params;
    final TwitterShareMethod method;

    TwitterTokenListener(TwitterShareMethod method, ShareParams params) {
        this.method = method;
        this.params = params;
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        String token = bundle.getString("oauth_token");
        String tokenSecret = bundle.getString("oauth_token_secret");
        bundle.getString("screen_name");
        bundle.getString("user_id");
        // Passes the params captured when login was started, so the share resumes with its
        // original content.
        TwitterShareMethod.startShare(method, params, token, tokenSecret);
    }
}
