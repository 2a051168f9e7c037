/*
 * Tabbed game column screen. Page 0 is the game grid, and each later page is a video list for one
 * game from the view model. As the PageProvider, this class supplies the page count, titles and
 * fragments, all offset by one, so page p maps to game p - 1. On io_success the pager is refreshed
 * and resized; with two or more games the tab at index 1 is selected, otherwise page 0 styling is
 * applied again. Errors show the data-error view. Each page change updates the banner image and
 * two gradient masks whose colors cycle by position.
 */
package com.welvitix.android.module.community.view;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.module.community.event.EventMarkerThree;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.module.community.vm.GameColumnViewModel;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.ViewPagerHelper;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.EventBus;

@FragmentLayout(
        layout = R.layout.fragment_game_column,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class GameColumnView extends BaseInnerView<GameColumnViewModel>
        implements ViewPagerHelper.PageProvider {
    /**
     * Pairs of colors indexed by page position modulo 10. Both masks in onPageChanged read the
     * same row.
     */
    private static final int[][] GRADIENT_COLORS = new int[][]{
            {1459597606, -604797179},
            {649275135, -910817805},
            {925268735, -14592034},
            {337499349, -888689231},
            {1646708735, -318396173},
            {1073708582, -135046651},
            {704619264, -33536},
            {660003851, -15816442},
            {210635740, -12178260},
            {14425099, -4448511},
    };
    @BindViewId(R.id.iv_game_column_banner)
    private ImageView bannerImage;
    @BindViewId(R.id.view_gradient_mask1)
    private View gradientMask1;
    @BindViewId(R.id.view_gradient_mask2)
    private View gradientMask2;

    /**
     * Built in onShow. The io_success handler uses it to refresh and resize the pager.
     */
    private ViewPagerHelper pagerHelper;

    @Override
    public void onShow() {
        super.onShow();
        // Applied before any data exists, so page 0 styling (no banner, row 0 colors) shows at
        // once.
        onPageChanged(0);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_column_titles);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        presenter.bind("logged_in_user_avatar", ImageOptions.avatarOptions((ImageView) findViewById(R.id.iv_user_avatar)));

        pagerHelper = new ViewPagerHelper.Builder()
                .setFragment((EasyFragment) this)
                .setPageProvider(this)
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        onPageChanged(position);
                    }
                })
                .setContainerId(R.id.layout_game_column)
                .build();
        // The tabs mirror the pager's pages, with titles taken from getPageTitle.
        tabLayout.setupWithViewPager(pagerHelper.getViewPager());
        presenter.observe("io_success", "io_network_error", "io_fail")
                .subscribe((key, data) -> {
                    if ("io_success".equals(key)) {
                        showContent();
                        pagerHelper.refresh();
                        int count = presenter.getViewModel().getBasicGameInfoCount();
                        // With zero games only the refresh happens, and page 0 keeps its current
                        // styling.
                        if (count > 0) {
                            pagerHelper.setPageCount(count);
                            if (count >= 2) {
                                // 默认选中第一个游戏
                                //noinspection ConstantConditions
                                tabLayout.getTabAt(1).select();
                            } else {
                                // Here count is 1, so no tab is selected and page 0 styling is
                                // simply reapplied.
                                onPageChanged(0);
                            }
                        }
                    } else {
                        showDataError();
                    }
                });
        // The avatar tap only posts EventMarkerThree on the default EventBus; nothing in this
        // class handles it.
        presenter.setOnClickListener(R.id.iv_user_avatar, v -> EventBus.getDefault().post(new EventMarkerThree()));
        // Called after the binding and subscriptions above are in place, so their handlers exist
        // when load results arrive.
        presenter.getViewModel().initData();
    }

    private void onPageChanged(int position) {
        BasicGameInfo basicGameInfo = null;
        // Position 0 is the grid and has no game, so its banner is cleared. For example, position
        // 3 shows game 2.
        if (position > 0) {
            basicGameInfo = presenter.getViewModel().getBasicGameInfo(position - 1);
        }
        // Clearing the image when there is no game or no URL keeps the previous page's banner from
        // staying visible.
        if (basicGameInfo == null || basicGameInfo.imageUrl == null) {
            bannerImage.setImageDrawable(null);
        } else {
            GlideImageLoader.getInstance()
                    .requestUrl(bannerImage, basicGameInfo.imageUrl)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(bannerImage);
        }
        gradientMask1.setBackground(createTopGradient(position));
        gradientMask2.setBackground(createRadialGradient(position));
    }

    @NonNull
    private GradientDrawable createTopGradient(int position) {
        return new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                GRADIENT_COLORS[position % GRADIENT_COLORS.length]
        );
    }

    @NonNull
    private GradientDrawable createRadialGradient(int position) {
        int[] rawColors = GRADIENT_COLORS[position % GRADIENT_COLORS.length];
        // Masking with 0x00ffffff clears the top (alpha) byte of the first color, making it fully
        // transparent while keeping its RGB. The second color is left unchanged.
        int[] colors = new int[]{rawColors[0] & 0x00ffffff, rawColors[1]};
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                colors
        );
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The gradient radius is given in pixels.
        drawable.setGradientRadius(600);
        return drawable;
    }

    @Override
    public EasyFragment createPageFragment(int position) {
        if (position == 0) {
            return new GameColumnGridView();
        } else {
            BasicGameInfo basicGameInfo = presenter.getViewModel().getBasicGameInfo(position - 1);
            if (basicGameInfo == null) {
                return null;
            } else {
                GameColumnVideoListView fragment = new GameColumnVideoListView();
                fragment.getArguments(true).putParcelable("extra_basic_game_info", basicGameInfo);
                return fragment;
            }
        }
    }

    @Override
    public int getPageCount() {
        // One page per game plus the grid; for example, 4 games give 5 pages.
        return presenter.getViewModel().getBasicGameInfoCount() + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Page 0 has a fixed title; the others use game p - 1's title from the view model.
        if (position == 0) {
            return "HOT GAMES";
        } else {
            return presenter.getViewModel().getGameTitle(position - 1);
        }
    }

    @Override
    public String getStatPageName() {
        return "game_column_page";
    }
}
