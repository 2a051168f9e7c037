/*
 * Lets a page callback implement only onComplete: the inherited onError is forwarded to it with
 * the same Bundle and exception.
 */
package com.uc.share.platform.page;

import android.os.Bundle;

import com.uc.share.net.AbstractException;

/**
 * Page callback that gets its result as one call: values on success, or an exception.
 */
public interface PageResultListener extends WebPageCallback {
    void onComplete(Bundle values, AbstractException exception);

    @Override
    default void onError(Bundle bundle, AbstractException exception) {
        onComplete(bundle, exception);
    }
}
