/*
 * Handles cancelling the web dialog by dismissing the dialog it was built with and notifying the
 * page's WebPageCallback. page.listener is read at cancel time, so a listener assigned after
 * construction still hears the cancel.
 */
package com.uc.share.platform.page;

import android.app.Dialog;
import android.content.DialogInterface;

final class WebDialogCancelListener implements DialogInterface.OnCancelListener {
    final PlatformWebPage page;
    final Dialog dialog;

    WebDialogCancelListener(PlatformWebPage page, Dialog dialog) {
        this.page = page;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        dialog.dismiss();
        if (page.listener != null) {
            page.listener.onCancel();
        }
    }
}
