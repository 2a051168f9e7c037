/*
 * Holds one process-wide dialog result, shared by every instance and caller through a static
 * field. The result starts as DIALOG_DEFAULT and is replaced by setDialogState.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import com.welvitix.android.common.mvvm.BaseViewModel;

public class DialogViewModel extends BaseViewModel {

    public static final String DIALOG_CANCEL = "dialog_cancel";
    public static final String DIALOG_OK = "dialog_ok";
    public static final String DIALOG_DEFAULT = "dialog_default";
    public static String mDialogResult = DIALOG_DEFAULT;

    public static void setDialogState(String state) {
        mDialogResult = state;
    }

    /**
     * This is true only when the last state set equals DIALOG_OK. The value persists until it is
     * set again.
     */
    public static boolean isOK() {
        return !TextUtils.isEmpty(mDialogResult) && mDialogResult.equals(DIALOG_OK);
    }
}
