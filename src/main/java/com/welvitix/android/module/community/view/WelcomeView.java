/*
 * A three-page welcome pager that blends the background colour between pages and scrubs two Lottie
 * animations as the user swipes. setupListeners prepares the colours and animation assets, and
 * onShown builds the pager through ViewPagerHelper with this view as page listener. onAfterShown
 * wires the skip button. Selecting a page records its position for the skip stat, hides skip on
 * the last page and reports one click record per page.
 */
package com.welvitix.android.module.community.view;

import android.animation.ArgbEvaluator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.welvitix.R;
import com.welvitix.android.activity.WelcomeActivity;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.vm.WelcomeViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@FragmentLayout(
        layout = R.layout.fragment_welcome,
        container = R.id.easyfragment_contrib_layout_content_container)
public class WelcomeView extends BaseView<WelcomeViewModel> implements ViewPager.OnPageChangeListener {

    @BindViewId(R.id.tv_skip)
    FontTextView skipText;
    @BindViewId(R.id.layout_content)
    RelativeLayout contentLayout;
    @BindViewId(R.id.lottie_view)
    LottieAnimationView lottieView;
    @BindViewId(R.id.lottie_slide)
    LottieAnimationView lottieSlide;
    private net.neevek.android.lib.easyfragment.ViewPagerHelper pagerHelper;
    /**
     * One colour per page, filled in setupListeners; indexes wrap with %, so position + 1 on the
     * last page maps back to colour 0.
     */
    private int[] pageColors = new int[3];
    private ArgbEvaluator argbEvaluator;
    /**
     * Last selected page, sent as the "position" parameter when skip is tapped; 0 until a page is
     * selected.
     */
    private int currentPosition;

    @Override
    public boolean canSwipeToHide() {
        // Returning false keeps the welcome screen from being swiped away.
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onShown() {
        super.onShown();

        initStatSubCt();
    }

    @Override
    protected void loadData() {
        super.loadData();

        StatTags.setPageName(skipText, "skip");
        skipText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        argbEvaluator = new ArgbEvaluator();
        pageColors[0] = getResources().getColor(R.color.welcome_color_0);
        pageColors[1] = getResources().getColor(R.color.welcome_color_1);
        pageColors[2] = getResources().getColor(R.color.welcome_color_2);

        lottieSlide.setAnimation("welcome_slide.json");
        String country = getResources().getConfiguration().locale.getCountry();
        String json;
        String folder;
        if ("".equalsIgnoreCase(country)) {
            json = "welcome_id.json";
            folder = "welcome_images_id";
        } else {
            json = "welcome_en.json";
            folder = "welcome_images_en";
        }

        // The chosen json and image folder are applied together to the main animation.
        lottieView.setAnimation(json);
        lottieView.setImageAssetsFolder(folder);
    }

    @Override
    protected void onAfterShown() {
        super.onAfterShown();

        skipText.setOnClickListener(v -> {
            HashMap paramsMap = new HashMap<>();
            // currentPosition is read at tap time, so it holds the most recent onPageSelected
            // value.
            paramsMap.put("position", currentPosition);
            StatTags.setParamsTag(skipText, paramsMap);

            WelcomeActivity.launch(getEasyFragmentActivity());
        });
    }

    private void initStatSubCt() {
        // Pages are placed in layout_content_container, and their scroll and selection callbacks
        // come back to this view.
        pagerHelper = new net.neevek.android.lib.easyfragment.ViewPagerHelper.Builder()
                .setFragment((EasyFragment) this)
                .setContainerId(R.id.layout_content_container)
                .setOnPageChangeListener((ViewPager.OnPageChangeListener) this)
                .setPageProvider(new net.neevek.android.lib.easyfragment.ViewPagerHelper.PageProvider() {
                    @Override
                    public EasyFragment createPageFragment(int position) {
                        // Positions 0 to 2 match getPageCount's 3; any other position returns
                        // null.
                        switch (position) {
                            case 0:
                                return new Welcome0View();
                            case 1:
                                return new Welcome1View();
                            case 2:
                                return new Welcome2View();
                            default:
                                return null;
                        }
                    }

                    @Override
                    public int getPageCount() {
                        return 3;
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        return null;
                    }
                })
                .build();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        EasyFragmentLogger.debug("position = %d,positionOffset = %f,positionOffsetPixels = %d", position, positionOffset, positionOffsetPixels);

        // Blends from this page's colour toward the next one by positionOffset; for example,
        // position 1 with offset 0.5 gives the midpoint of colours 1 and 2.
        int color = (int) argbEvaluator.evaluate(positionOffset, pageColors[position % pageColors.length],
                pageColors[(position + 1) % pageColors.length]);
        contentLayout.setBackgroundColor(color);
        // Maps total swipe progress 0..2 onto Lottie's 0..1 range: position 1 with offset 0.5
        // gives 1.5 / 2 = 0.75.
        float progress = (position + positionOffset) / 2;
        lottieView.setProgress(progress);
        lottieSlide.setProgress(progress);
    }

    @Override
    public void onPageSelected(int position) {
        EasyFragmentLogger.debug("position = %d", position);

        currentPosition = position;
        // Skip is hidden on the last page, where Welcome2View's start button is shown.
        skipText.setVisibility(position == 2 ? View.GONE : View.VISIBLE);

        // Reports element tab_welcome0, tab_welcome1 or tab_welcome2 under the "welcome" page on
        // each selection.
        ViewTracker
                .getPageRecord("click")
                .setPage("welcome")
                .setElement("tab_welcome" + position)
                .report();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll-state changes are only logged.
        EasyFragmentLogger.debug("state = %d", state);
    }
}
