/*
 * A loading dialog that cannot be cancelled. A back press hides it and reports the press as
 * handled.
 */
package com.welvitix.android.module.community.view;

import com.welvitix.R;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(R.layout.fragment_loading)
public class LoadingView extends BaseDialogView {

    @Override
    public void onShow() {
        super.onShow();
        setCancelable(false);
    }

    @Override
    public boolean onBackPressed() {
        hide(false);
        return true;
    }
}
