/*
 * Relays the outcome of the web login page to FacebookLoginMethod, so that a cancel becomes a
 * platform cancel, a completed bundle goes to handleLoginBundle, and an error goes straight to the
 * platform.
 */
package com.uc.share.platform.facebook.login;

import android.os.Bundle;

import com.uc.share.net.AbstractException;
import com.uc.share.platform.page.PageResultListener;

final class FacebookLoginCallback implements PageResultListener {

    final FacebookLoginMethod loginMethod;

    FacebookLoginCallback(FacebookLoginMethod method) {
        this.loginMethod = method;
    }

    @Override
    public final void onCancel() {
        //cancel
        loginMethod.platform.cancel();
    }

    @Override
    public final void onComplete(Bundle v, AbstractException error) {
        if (error == null) {
            loginMethod.handleLoginBundle(v);
        } else {
            loginMethod.platform.onError(error);
        }
    }
}
