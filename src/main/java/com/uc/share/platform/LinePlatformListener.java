/*
 * Carries the outcome of the Line access-token request back to its LinePlatform. Cancel and error
 * go through the platform's single-result path. A non-null success bundle is handed to the
 * platform's loginListener, while a null bundle is dropped without any result.
 */
package com.uc.share.platform;

import android.os.Bundle;

import com.uc.share.core.AuthCallback;
import com.uc.share.net.AbstractException;

final class LinePlatformListener implements AuthCallback {
    final LinePlatform platform;

    LinePlatformListener(LinePlatform linePlatform) {
        platform = linePlatform;
    }

    @Override
    public final void onCancel() {
        this.platform.cancel();
    }

    @Override
    public final void onSuccess(Bundle bundle) {
        if (bundle != null) {
            this.platform.loginListener.onSuccess(bundle);
        }
    }

    @Override
    public final void onError(AbstractException exception) {
        this.platform.onError(exception);
    }

}
