/*
 * Hosts the three-page welcome pager and records each page change for statistics. onShown builds a
 * ViewPagerHelper in R.id.layout_content_container with this view as its page-change listener. For
 * each position the page provider creates a PictureWelcomeView and passes the position as the
 * "position" argument, which that view uses to pick its background and buttons. onPageSelected
 * records a click event whose element is "tab_welcome" followed by the page index.
 */
package com.welvitix.android.module.community.view;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.community.vm.WelcomeViewModel;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;
import net.neevek.android.lib.easyfragment.ViewPagerHelper;

/**
 * app 欢迎界面视图
 */
@FragmentLayout(
        layout = R.layout.fragment_picture_welcome,
        container = R.id.easyfragment_contrib_layout_content_container)
public class PictureWelcomePageView extends BaseView<WelcomeViewModel> implements ViewPager.OnPageChangeListener {

    /**
     * Swipe-to-hide is turned off, so a swipe gesture cannot dismiss the welcome screen.
     */
    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    /**
     * A new helper is built on each onShown; the field is null before the first one.
     */
    private ViewPagerHelper pager;

    @Override
    public void onShown() {
        super.onShown();
        initStatSubCt();
    }

    private void initStatSubCt() {
        pager = new ViewPagerHelper.Builder()
                .setFragment((EasyFragment) this)
                .setContainerId(R.id.layout_content_container)
                .setOnPageChangeListener((ViewPager.OnPageChangeListener) this)
                .setPageProvider(new ViewPagerHelper.PageProvider() {

                    /**
                     * 显示第{@code position}个子fragment
                     */
                    @Override
                    public EasyFragment createPageFragment(int position) {
                        final PictureWelcomeView fragment = new PictureWelcomeView();
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        fragment.setArguments(bundle);
                        // The switch has only a default branch, so every position gets the same
                        // fragment set up above.
                        switch (position) {
                            default:
                                return fragment;
                        }
                    }

                    /**
                     * 总共有多少个子fragment
                     */
                    @Override
                    public int getPageCount() {
                        // This count must match PictureWelcomeView, which has three backgrounds
                        // and treats position 2 as the last page; a higher count would index past
                        // its arrays.
                        return 3;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return null;
                    }
                }).build();
    }

    @Override
    protected void setupViews() {
        super.setupViews();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
    }

    @Override
    protected void onAfterShown() {
        super.onAfterShown();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        EasyFragmentLogger.debug("position = %d", position);
        // For three pages, the element names run from tab_welcome0 to tab_welcome2.
        ViewTracker.getPageRecord("click").setPage("picture_welcome").setElement("tab_welcome" + position).record();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
