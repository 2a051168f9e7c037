/*
 * Sits between a fragment and its view model: it builds the view model from the fragment's generic
 * superclass and forwards view, value and state bindings to it. It also drives page-tracking start
 * and end calls from the fragment's lifecycle, gated on the fragment being on top for resume,
 * pause and destroy. One attached dialog and one pending action are held until the page is
 * uncovered. The trailing methods are aliases that each call one of the main members.
 */
package com.welvitix.android.common.mvvm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvitix.android.common.binding.Property;
import com.welvitix.android.common.binding.ViewBinderFactory;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ViewModelDelegate<T extends BaseViewModel> {

    private T viewModel;
    private EasyFragment fragment;
    /**
     * Dialog dismissed and cleared the next time the page is uncovered.
     */
    private ConfirmDialog subscription;
    /**
     * At most one pending action; set by runOnResume, cleared and run by onPageStart.
     */
    private Runnable resumeAction;

    public ViewModelDelegate(EasyFragment fragment) {
        this.fragment = fragment;
        viewModel = createViewModel();
    }

    /**
     * For class FooView extends SimpleBaseView<FooViewModel>, the generic superclass is
     * parameterized and args[0] is FooViewModel. A class one level further down sees a plain
     * Class, so a warning is logged and no view model is made.
     */
    private T createViewModel() {
        T viewModel = null;

        Type genType = fragment.getClass().getGenericSuperclass();

        if (!(genType instanceof ParameterizedType)) {
            EasyFragmentLogger.warn("View is not associated with a ViewModel.");
            return null;
        }

        Type[] args = ((ParameterizedType) genType).getActualTypeArguments();

        if (args.length == 0) {
            return null;
        }

        try {
            // Needs an accessible no-argument constructor; any failure, including a type argument
            // that is not a Class, is rethrown as IllegalArgumentException.
            viewModel = ((Class<T>) args[0]).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Wrong ViewModel", e);
        }

        return viewModel;
    }

    public void bindView(String key, @IdRes int resId) {
        checkViewModel();
        // The view is looked up at call time, so this needs the fragment's view to exist already.
        viewModel.bind(key, ViewBinderFactory.create(fragment.findViewById(resId)));
    }

    public void bindValue(String key, Property property) {
        checkViewModel();
        viewModel.bind(key, property);
    }

    public <T> void bindState(String key, BaseViewModel.StateHandler<T> handler) {
        checkViewModel();
        viewModel.bind(key, handler);
    }

    /**
     * Nothing is bound until apply or subscribe is called on the result, and then the same keyed
     * handler goes under every key, getting the state name with each call.
     */
    public HandlerBinder bindToKeys(String... keys) {
        return handler -> {
            checkViewModel();
            for (String key : keys) {
                viewModel.bind(key, handler);
            }
        };
    }

    public void setValue(String key, Object value) {
        checkViewModel();
        viewModel.setBindingValue(key, value);
    }

    public <T> T getValue(String key) {
        checkViewModel();
        return viewModel.getBindingValue(key);
    }

    public final T getViewModel() {
        return viewModel;
    }

    public void setClickListener(@IdRes int resId, View.OnClickListener listener) {
        fragment.findViewById(resId).setOnClickListener(listener);
    }

    public void saveState(Bundle outState) {
        if (viewModel == null)
            return;
        viewModel.onSaveInstanceState(outState);
    }

    public void restoreState(@Nullable Bundle savedInstanceState) {
        // A null bundle, meaning no earlier saved state, skips the view model's restore hook.
        if (savedInstanceState == null || viewModel == null)
            return;
        viewModel.onViewStateRestored(savedInstanceState);
    }

    //onShow
    public void onPageShow() {
        ViewTracker.setPageAlias(PageNames.getPageName(fragment));
    }

    //onShown
    public void onPageShown() {
    }

    //onCovered
    public void onPageCovered() {
        EasyFragmentLogger.debug(fragment.getClass().getSimpleName() + "," + PageNames.getPageName(fragment) + ",onPageEnd");
        ViewTracker.trackPageEnd(fragment);
    }

    public void onPageIdle() {
    }

    //onUncovered
    public void onPageStart() {
        if (subscription != null) {
            subscription.dismiss();
            subscription = null;
        }
        if (resumeAction != null) {
            // The field is cleared before running, so the action can queue a new one through
            // runOnResume without it being lost.
            Runnable action = resumeAction;
            resumeAction = null;
            action.run();
        }
        EasyFragmentLogger.debug(fragment.getClass().getSimpleName() + "," + PageNames.getPageName(fragment) + ",onPageStart");
        ViewTracker.trackPageStart(fragment);
    }

    public void onViewDestroyed() {
        if (viewModel != null)
            viewModel.onViewDetached();
        // Page end is tracked only when this fragment is on top.
        if (fragment.isTopFragment()) {
            EasyFragmentLogger.debug(fragment.getClass().getSimpleName() + "," + PageNames.getPageName(fragment) + ",onPageEnd");
            ViewTracker.trackPageEnd(fragment);
        }
    }

    private void checkViewModel() {
        if (viewModel == null) {
            throw new IllegalStateException("ViewModel not specified.");
        }
    }

    public interface HandlerBinder {
        void apply(BaseViewModel.KeyedStateHandler handler);

        default void subscribe(BaseViewModel.KeyedStateHandler handler) {
            apply(handler);
        }
    }

    public void setSubscription(ConfirmDialog subscription) {
        this.subscription = subscription;
    }


    public void onPageResume() {
        if (fragment.isTopFragment()) {
            // Resume and pause pair a flushed and a recorded timestamp around the start and end
            // calls, only for the top fragment.
            ViewTracker.flushTimestamp();
            EasyFragmentLogger.debug(fragment.getClass().getSimpleName() + "," + PageNames.getPageName(fragment) + ",onPageStart");
            ViewTracker.trackPageStart(fragment);
        }
    }

    public void onPagePause() {
        if (fragment.isTopFragment()) {
            ViewTracker.recordTimestamp();
            ViewTracker.trackPageEnd(fragment);
        }
    }

    public HashMap<String, Object> buildPageParams(String pageName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", pageName);
        return params;
    }

    /**
     * Runs the action once, the next time the page is back on top.
     */
    public void runOnResume(Runnable action) {
        // A later call replaces an action not yet run.
        resumeAction = action;
    }

    /**
     * Runs the action on the main thread after what is already queued there.
     */
    public void runAsync(Runnable action) {
        // Nothing checks the page state here, unlike postSafe.
        new Handler(Looper.getMainLooper()).post(action);
    }

    // The members above under the other names their callers use.

    public final T getModel() {
        return getViewModel();
    }

    public void bind(String key, Property property) {
        bindValue(key, property);
    }

    /**
     * Overload choice goes by static type: a Property argument picks the binding overload, an int
     * literal picks the view-id one, and anything else, such as a boxed Integer, is set as a
     * value.
     */
    public void bind(String key, Object value) {
        setValue(key, value);
    }

    public void bind(String key, @IdRes int resId) {
        bindView(key, resId);
    }

    public void put(String key, Property property) {
        bindValue(key, property);
    }

    public void put(String key, Object value) {
        setValue(key, value);
    }

    public void set(String key, Property property) {
        bindValue(key, property);
    }

    public void set(String key, Object value) {
        setValue(key, value);
    }

    public void bindData(String key, Property property) {
        bindValue(key, property);
    }

    public <V> V get(String key) {
        return getValue(key);
    }

    public HandlerBinder observe(String... keys) {
        return bindToKeys(keys);
    }

    public HandlerBinder observeStates(String... keys) {
        return bindToKeys(keys);
    }

    public void bindClick(@IdRes int resId, View.OnClickListener listener) {
        setClickListener(resId, listener);
    }

    public void onClick(@IdRes int resId, View.OnClickListener listener) {
        setClickListener(resId, listener);
    }

    public void setOnClick(@IdRes int resId, View.OnClickListener listener) {
        setClickListener(resId, listener);
    }

    public void setOnClickListener(@IdRes int resId, View.OnClickListener listener) {
        setClickListener(resId, listener);
    }

    public void show(ConfirmDialog dialog) {
        setSubscription(dialog);
    }

    public void showDialog(ConfirmDialog dialog) {
        setSubscription(dialog);
    }

    public void attachDialog(ConfirmDialog dialog) {
        setSubscription(dialog);
    }
}
