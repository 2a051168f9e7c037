/*
 * Callback run after a process alert view is removed from its parent.
 */
package com.welvitix.android.module.ve.widget.alert;

public interface OnHideListener
{
    void onHide();
}
