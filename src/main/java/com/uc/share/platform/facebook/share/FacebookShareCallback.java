/*
 * Relays the web share dialog's outcome to FacebookShareMethod: a cancel becomes a platform cancel
 * and an error is passed on. A completed bundle is wrapped as extras in a new Intent, so
 * handleResultIntent treats it the same way as a result from the native app.
 */
package com.uc.share.platform.facebook.share;

import android.content.Intent;
import android.os.Bundle;

import com.uc.share.net.AbstractException;
import com.uc.share.platform.page.PageResultListener;

final class FacebookShareCallback implements PageResultListener {

    final FacebookShareMethod shareMethod;

    FacebookShareCallback(FacebookShareMethod method) {
        this.shareMethod = method;
    }

    @Override
    public final void onCancel() {
        //cancel
        shareMethod.platform.cancel();
    }

    @Override
    public final void onComplete(Bundle v, AbstractException error) {
        if (error == null) {
            // handleResultIntent reads its error and result bundles from an Intent, so the page's
            // bundle is copied into one.
            final Intent intent = new Intent();
            intent.putExtras(v);
            shareMethod.handleResultIntent(intent);
        } else {
            shareMethod.platform.onError(error);
        }
    }
}
