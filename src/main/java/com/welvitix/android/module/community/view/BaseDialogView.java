/*
 * Base for dialog-like simple views. Swipe-to-hide is off, and a tap on the root view hides the
 * dialog unless setCancelable(false) was called.
 */
package com.welvitix.android.module.community.view;

import android.support.annotation.ColorInt;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.mvvm.SimpleBaseView;

public class BaseDialogView<T extends BaseViewModel> extends SimpleBaseView<T> {

    private boolean mCancelable = true;

    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
        if (getView() != null) {
            // mCancelable is read at click time, so setCancelable takes effect whether it is
            // called before or after show.
            getView().setOnClickListener(v -> {
                if (mCancelable) {
                    hide(false);
                }
            });
        }
    }

    /**
     * 点击空白区域是否消失
     *
     * @param cancelable true为消失，false为不消失，默认为true
     */
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setBackgroundColor(@ColorInt int color) {
        // Does nothing until the view exists.
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }
    }

}
