/*
 * Events from PlatformWebPage: the dialog was cancelled, or WebView setup failed.
 */
package com.uc.share.platform.page;

import android.os.Bundle;

import com.uc.share.net.AbstractException;

public interface WebPageCallback {
    void onCancel();

    void onError(Bundle bundle, AbstractException exception);
}
