/*
 * Callback run when the alert's slide-in animation ends, before progress starts.
 */
package com.welvitix.android.module.ve.widget.alert;

public interface OnShowListener
{
    void onShow();
}
