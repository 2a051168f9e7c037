/*
 * A fragment base that wires page lifecycle events into a ViewModelDelegate and, through it, into
 * page tracking and the view model. The delegate is built as the instance is constructed, and its
 * view model comes from this class's type argument. On show the tracking alias is set, and once
 * shown the four deprecated setup hooks run in order. Destroying the view detaches the view model,
 * and saved state goes both ways through the delegate.
 */
package com.welvitix.android.common.mvvm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.page.StatManager;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class SimpleBaseView<T extends BaseViewModel> extends EasyFragment {

    /**
     * Built in a field initializer, so the view model exists before onCreate; helper is the same
     * delegate under another name.
     */
    protected ViewModelDelegate<T> $ = new ViewModelDelegate<>(this);
    protected ViewModelDelegate<T> helper = $;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the page name to the stat parameters only when one exists, before the page is
        // shown.
        addCommonArgs();
    }

    @Override
    public void onShow() {
        super.onShow();
        $.onPageShow();
    }

    @Override
    public void onShown() {
        super.onShown();
        $.onPageShown();
        // Runs on every onShown, in this order, so subclasses that still use the hooks get
        // arguments before views and views before data and actions.
        getArgs();
        initView();
        initData();
        initActions();
    }

    private void addCommonArgs() {
        String pageName = PageNames.getPageName(this);
        EasyFragmentLogger.debug("pageName %s", pageName);
        if (!TextUtils.isEmpty(pageName)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("ac_sub_ct", pageName);
            StatManager.getInstance().setParams(params);
        }
    }

    public String getPageAlias() {
        return null;
    }

    /**
     * Runs on the main thread, unless the page's view is gone by then.
     */
    public void postSafe(Runnable runnable) {
        postDelaySafe(runnable, 0);
    }

    public void postDelaySafe(Runnable runnable, long delayMillis) {
        // This handler is separate from the view model's; pending posts are not removed on
        // destroy, but the getView check drops them once the view is gone.
        handler.postDelayed(() -> {
            if (getView() != null) {
                runnable.run();
            }
        }, delayMillis);
    }

    @Override
    public void onResume() {
        super.onResume();
        $.onPageResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        $.onPagePause();
    }

    @Deprecated
    protected void getArgs() {

    }

    @Deprecated
    protected void initView() {

    }

    @Deprecated
    protected void initData() {

    }

    @Deprecated
    protected void initActions() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        $.onViewDestroyed();
    }

    @Override
    public void onCovered() {
        super.onCovered();
        $.onPageCovered();
    }

    @Override
    public void onUncovered() {
        super.onUncovered();
        // Uncovering restarts page tracking, dismisses any attached dialog and runs a pending
        // runOnResume action.
        $.onPageStart();
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        $.restoreState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        $.saveState(outState);
    }
}
