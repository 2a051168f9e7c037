/*
 * Wraps each page's content in a common layout with a toolbar and a state view. onShown tells a
 * first show with a fresh view (setup hooks, in order) apart from a later show (reloadOnShow).
 * onDestroyView resets the flag so a re-created view gets the setup hooks again. bindLoadState
 * connects the view model's io_* keys to the refresh layout, the footer loader and the state view.
 */
package com.welvitix.android.common.mvvm;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.MenuRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;

/**
 * A page with its ViewModel delegate under the names the pages use (presenter, viewActionBinder),
 * a toolbar that shows once given a title, menu or header, and a state view over the content
 * (loading, no data, data error, no network) whose button reloads. The hooks setupViews, loadData,
 * setupListeners and onAfterShown run once each time the page's view is made and shown.
 */
public class BaseView<T extends BaseViewModel> extends SimpleBaseView<T> {

    /**
     * Both fields refer to the same delegate.
     */
    protected ViewModelDelegate<T> presenter = $;
    protected ViewModelDelegate<T> viewActionBinder = $;

    /**
     * The toolbar and state view exist only between onCreateView and onDestroyView; the toolbar
     * and state methods must be called in that window.
     */
    private Toolbar toolbar;
    private View stateLayout;
    /**
     * True once the setup hooks have run for the current view.
     */
    private boolean viewSetUp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The subclass's own content; it may be null, in which case only the frame is shown.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.layout_base_view, container, false);
        ViewGroup frame = root.findViewById(R.id.base_content_frame);
        if (content != null) {
            // Index 0 puts the content under anything added to the frame later, such as the record
            // button.
            frame.addView(content, 0);
        }
        toolbar = root.findViewById(R.id.base_toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            // The page's own back handling comes first; only when it declines is the page hidden.
            if (!onBackPressed()) {
                hide(true);
            }
        });
        // Menu clicks go to onMenuItemSelected, which by default returns false.
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        stateLayout = root.findViewById(R.id.base_state_layout);
        root.findViewById(R.id.base_state_button).setOnClickListener(v -> {
            // The spinner shows before the reload starts, so any io_* result then replaces it.
            showLoading();
            onReload();
        });
        return root;
    }

    @Override
    public void onShown() {
        // A null view means onShown came too early; setup is put off to the next show.
        if (!viewSetUp && getView() != null) {
            viewSetUp = true;
            // the init hooks (getArgs, initView) first: a page's first load reads its arguments
            super.onShown();
            // Order: views are set up before data is asked for, and listeners after that.
            // onLazyLoad and onAfterShown follow once everything is in place.
            setupViews();
            loadData();
            setupListeners();
            onLazyLoad();
            onAfterShown();
        } else {
            super.onShown();
            // Only later shows with the same view reach reloadOnShow; the first show never does.
            reloadOnShow();
        }
    }

    @Override
    public void onDestroyView() {
        // The hook runs while the view still exists, before the base view is torn down.
        releaseView();
        // The next view made for this page runs the setup hooks again.
        viewSetUp = false;
        super.onDestroyView();
    }

    /**
     * Null means the page is not reported under a name.
     */
    public String getStatPageName() {
        return null;
    }

    protected void setupViews() {
    }

    protected void loadData() {
    }

    protected void setupListeners() {
    }

    protected void onAfterShown() {
    }

    /**
     * Runs when the page is shown again with the view it already has.
     */
    protected void reloadOnShow() {
    }

    protected void releaseView() {
    }

    /**
     * The state view's button: the page loads again.
     */
    protected void onReload() {
        // The chain onReload, reloadData, reloadPage, onResumeSearch lets a page override the
        // level it needs. By default it ends in onResumeSearch, which does nothing.
        reloadData();
    }

    protected void reloadData() {
        reloadPage();
    }

    protected void reloadPage() {
        onResumeSearch();
    }

    protected void onResumeSearch() {
    }

    /**
     * Runs once the page's view is set up and its first data asked for.
     */
    protected void onLazyLoad() {
    }

    /**
     * Runs after each successful load, once the data is bound.
     */
    protected void bindHeader() {
    }

    /**
     * The load has content: the state view over it goes.
     */
    protected void onDetachContent() {
        showContent();
    }

    public void setSwipeRefresh(boolean enable) {
        // Pages without a refresh_layout are left as they are.
        View refreshLayout = findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

    /**
     * A button over the page's bottom end that opens the screen recorder's start page.
     */
    protected void addRecordButton() {
        // Every call adds another button; nothing here removes one.
        Button button = new Button(getContext());
        button.setText(R.string.base_record_button);
        button.setOnClickListener(v -> CommunityNavigator.showRecordStart(getEasyFragmentActivity(), null));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // A margin of 16dp, converted to pixels for this screen.
        int margin = ScreenUtil.dpToPx(16.0F);
        params.setMargins(margin, margin, margin, margin);
        ((ViewGroup) findViewById(R.id.base_content_frame)).addView(button, params);
    }

    protected boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    // Toolbar

    private Toolbar getToolbar() {
        // Showing it here means any title, menu, icon, colour or header call reveals the toolbar.
        // hideShadow uses the field directly, so it does not.
        toolbar.setVisibility(View.VISIBLE);
        return toolbar;
    }

    /**
     * The view that shows the page's title: the toolbar.
     */
    public Toolbar getToolbarTitleView() {
        return getToolbar();
    }

    public void setTitle(@StringRes int titleRes) {
        getToolbar().setTitle(titleRes);
    }

    public void setTitle(CharSequence title) {
        getToolbar().setTitle(title);
    }

    public void setMenu(@MenuRes int menuRes) {
        // The old items are cleared first, so repeated calls replace the menu rather than add to
        // it.
        getToolbar().getMenu().clear();
        toolbar.inflateMenu(menuRes);
    }

    public void setNavigationIcon(@DrawableRes int iconRes) {
        getToolbar().setNavigationIcon(iconRes);
    }

    /**
     * Puts a layout of the page's own into the toolbar, in place of its title.
     */
    public View setHeaderLayout(int layoutRes) {
        Toolbar bar = getToolbar();
        View header = LayoutInflater.from(bar.getContext()).inflate(layoutRes, bar, false);
        // The header fills the toolbar's content area.
        bar.addView(header, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return header;
    }

    public void setToolbarColor(int color) {
        getToolbar().setBackgroundColor(color);
    }

    public void hideShadow() {
        toolbar.setElevation(0);
    }

    // State view

    public void showLoading() {
        stateLayout.setVisibility(View.VISIBLE);
        stateLayout.findViewById(R.id.base_state_loading).setVisibility(View.VISIBLE);
        stateLayout.findViewById(R.id.base_state_message).setVisibility(View.GONE);
    }

    public void hideLoading() {
        // This only acts while the spinner shows, so a no-data or error message already on screen
        // stays.
        if (stateLayout.findViewById(R.id.base_state_loading).getVisibility() == View.VISIBLE) {
            showContent();
        }
    }

    public void showContent() {
        stateLayout.setVisibility(View.GONE);
    }

    public void showState(@StringRes int textRes, @DrawableRes int iconRes, boolean showButton, @StringRes int buttonTextRes) {
        showCustomState(getString(textRes), iconRes, showButton, buttonTextRes);
    }

    public void showCustomState(CharSequence text, @DrawableRes int iconRes, boolean showButton, @StringRes int buttonTextRes) {
        stateLayout.setVisibility(View.VISIBLE);
        stateLayout.findViewById(R.id.base_state_loading).setVisibility(View.GONE);
        stateLayout.findViewById(R.id.base_state_message).setVisibility(View.VISIBLE);
        ImageView icon = stateLayout.findViewById(R.id.base_state_icon);
        // An iconRes of 0, which the show* helpers below pass, leaves no image.
        icon.setImageResource(iconRes);
        ((TextView) stateLayout.findViewById(R.id.base_state_text)).setText(text);
        Button button = stateLayout.findViewById(R.id.base_state_button);
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // A buttonTextRes of 0 keeps the button's current text.
        if (buttonTextRes != 0) {
            button.setText(buttonTextRes);
        }
    }

    protected void showNoData() {
        // The button stays hidden; the retry text is only set on it.
        showState(R.string.common_no_data, 0, false, R.string.common_retry);
    }

    protected void showDataError() {
        showState(R.string.common_data_error, 0, true, R.string.common_retry);
    }

    protected void showNoNetwork() {
        showState(R.string.base_state_no_network, 0, true, R.string.common_retry);
    }

    // List load states

    protected void bindLoadState(FooterLoader loader) {
        // Without a refresh layout, only the footer and the state view follow the states.
        bindLoadState(null, loader);
    }

    /**
     * Follows the view model's io_* states: the refresh ends with any result, the footer shows
     * loading, a load-more error to retry from its page, or no more data, and the state view shows
     * a first load that failed, found nothing or had no network.
     */
    protected void bindLoadState(@Nullable RefreshLayout refreshLayout, FooterLoader loader) {
        presenter.bindToKeys(BaseViewModel.IO_START, BaseViewModel.IO_SUCCESS, BaseViewModel.IO_FAIL,
                BaseViewModel.IO_NO_DATA, BaseViewModel.IO_NO_MORE_DATA, BaseViewModel.IO_LOAD_MORE_ERROR,
                BaseViewModel.IO_NETWORK_ERROR, BaseViewModel.IO_REFREASH_FAIL
        ).subscribe((state, value) -> {
            // refreshing is read before the refresh is ended, so IO_SUCCESS can still tell a
            // pull-to-refresh apart.
            boolean refreshing = refreshLayout != null && refreshLayout.isRefreshing();
            // Every state but IO_START ends a running refresh, including IO_REFREASH_FAIL, which
            // has no case of its own.
            if (!BaseViewModel.IO_START.equals(state) && refreshing) {
                refreshLayout.setRefreshing(false);
            }
            switch (state) {
                case BaseViewModel.IO_START:
                    break;
                case BaseViewModel.IO_SUCCESS:
                    if (refreshing) {
                        // The loader is reset only after a pull-to-refresh, so a load-more success
                        // keeps the loader's page position.
                        loader.reset();
                    }
                    loader.setState(2);
                    // The content is revealed before bindHeader, so the header binds over the
                    // visible page.
                    onDetachContent();
                    bindHeader();
                    break;
                case BaseViewModel.IO_NO_DATA:
                    showNoData();
                    break;
                case BaseViewModel.IO_NO_MORE_DATA:
                    loader.setState(4);
                    break;
                case BaseViewModel.IO_LOAD_MORE_ERROR:
                    // The value carries the page to retry from; when it is absent, page 1 is used.
                    // Example: value 3 sets the loader to page 3 before its error state.
                    loader.setPageIndex(value == null ? 1 : (int) value);
                    loader.setState(3);
                    break;
                case BaseViewModel.IO_FAIL:
                    showDataError();
                    break;
                case BaseViewModel.IO_NETWORK_ERROR:
                    showNoNetwork();
                    break;
                // IO_REFREASH_FAIL lands here; apart from ending the refresh above, it changes
                // nothing.
                default:
                    break;
            }
        });
    }
}
