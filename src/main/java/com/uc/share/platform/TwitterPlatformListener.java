/*
 * Carries the web authorisation outcome back to TwitterPlatform. On success it saves the token
 * pair when both parts are non-empty and passes the bundle to the static loginListener if one is
 * set. Cancel and error become the platform's posted result, which postResult limits to one per
 * action.
 */
package com.uc.share.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.uc.share.core.AuthCallback;
import com.uc.share.net.AbstractException;

final class TwitterPlatformListener implements AuthCallback {
    final TwitterPlatform platform;

    TwitterPlatformListener(TwitterPlatform twitterPlatform) {
        platform = twitterPlatform;
    }

    @Override
    public final void onCancel() {
        this.platform.cancel();
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        String token = bundle.getString("oauth_token");
        String tokenSecret = bundle.getString("oauth_token_secret");
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
            TwitterPlatform.saveTokens(token, tokenSecret);
        }
        if (bundle != null && TwitterPlatform.loginListener != null) {
            TwitterPlatform.loginListener.onSuccess(bundle);
        }
    }

    @Override
    public final void onError(AbstractException exception) {
        this.platform.onError(exception);
    }

}
