/*
 * Shows a carousel of pages in a ViewPager with a page indicator, a zoom-and-tilt page transform
 * and automatic advancing. After inflation the pager and indicator are looked up, and setAdapter
 * then supplies the pages. Auto-advance is a Runnable reposted every 4 seconds on the
 * application's main handler. It starts on attach and whenever the pager returns to idle, and
 * stops on detach and whenever a drag or settle begins. The first start also swaps the pager's
 * scroller, through reflection, for a decelerating one.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.widget.ViewPagerIndicator;
import com.welvitix.android.lib.widget.tabview.TouchViewPaper;

import java.lang.reflect.Field;

/**
 * Use a view pager to hold specialized view;
 */
public class HomeDBGView extends FrameLayout {
    private TouchViewPaper pager;

    private ViewPagerIndicator indicator;

    /**
     * Created on first attach and reused after that. It is null before then, so start and stop
     * calls made before attach do nothing.
     */
    private AutoScrollTask autoScrollTask;

    private boolean autoScrollEnabled = true;

    /**
     * Guards setAnimationScroll so the scroller is replaced at most once per view.
     */
    private boolean animationScrollApplied = false;

    public HomeDBGView(@NonNull Context context) {
        super(context);
    }

    public HomeDBGView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeDBGView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Children declared in the layout XML exist only after inflation, so the lookups happen here.
     * The layout must contain vp_dbg and vp_dbg_indicator, or later calls fail on a null pager.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        pager = (TouchViewPaper) findViewById(R.id.vp_dbg);
        pager.setPageTransformer(false, new ZoomOutPageTransformer());
        pager.setOffscreenPageLimit(3);
        indicator = (ViewPagerIndicator) findViewById(R.id.vp_dbg_indicator);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle cancels the pending advance, and returning to idle restarts
                // the full 4 second wait, so a page the user just swiped to stays for the whole
                // interval. Automatic advances pass through the same states.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (autoScrollEnabled) {
                        startAutoScroll();
                    }
                } else {
                    stopAutoScroll();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Must run after inflation, because pager and indicator are only set in onFinishInflate. The
     * indicator gets the page count read at this moment.
     */
    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        int count = adapter.getCount();
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("count = %d", count);
        indicator.bindViewPager(pager, count);
        pager.setCurrentItem(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollTask == null) {
            autoScrollTask = new AutoScrollTask();
        }
        if (autoScrollEnabled) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending Runnable from the shared application handler. Without this it would
        // keep reposting itself and keep this view referenced after it leaves the window.
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    private void startAutoScroll() {
        // Only starts while the view and its window are visible, so a carousel that is off screen
        // does not advance.
        if (autoScrollTask != null && isShown() && getWindowVisibility() == View.VISIBLE) {
            autoScrollTask.start();
            setAnimationScroll(1200);
        }
    }

    private void stopAutoScroll() {
        if (autoScrollTask != null) {
            autoScrollTask.stop();
        }
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from the centre in page widths. Below -1 or above 1
            // the page is off screen and is hidden.
            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                // Scale drops from 1 at the centre to a floor of 0.95, which is reached at an
                // offset of 0.05. For example, position 0.02 gives 0.98.
                float ratio = Math.max(0.95f, 1 - Math.abs(position));
                // Shifts each side page toward the centre by up to a fifteenth of the screen
                // width. For example, position 1 moves the page left by that amount.
                float translateX = ScreenUtil.getScreenWidth() / 15;
                if (position < 0) {
                    view.setTranslationX(-translateX * position);
                } else {
                    view.setTranslationX(-translateX * position);
                }
                view.setScaleX(ratio);
                view.setScaleY(ratio);
                // Maps scale 0.95..1 linearly onto alpha 0.6..1. For example, ratio 0.975 gives
                // 0.6 + 0.5 * 0.4 = 0.8.
                view.setAlpha(0.6f + (ratio - 0.95f) / (1 - 0.95f) * (1 - 0.6f));
                // Tilts the page around the Y axis by up to 15 degrees, with the sign opposite to
                // its offset.
                view.setRotationY(15 * (-position));
            } else {
                view.setAlpha(0);
            }
        }
    }

    private class AutoScrollTask implements Runnable {

        @Override
        public void run() {
            // Advances one page and wraps from the last page back to page 0. With no adapter it
            // only reschedules.
            int current = pager.getCurrentItem();
            if (pager.getAdapter() != null) {
                if (current == pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(current + 1);
                }
            }

            // Reposts itself, so the loop goes on every 4000 ms until stop removes it.
            MainApplication.getInstance().getMainHandler().postDelayed(this, 4000L);
        }

        void start() {
            // Removing first keeps repeated starts from stacking several loops on the handler. The
            // first advance comes 4 s after the latest start.
            MainApplication.getInstance().getMainHandler().removeCallbacks(this);
            MainApplication.getInstance().getMainHandler().postDelayed(this, 4000L);
        }

        void stop() {
            MainApplication.getInstance().getMainHandler().removeCallbacks(this);
        }
    }


    /**
     * Replaces ViewPager's private mScroller through reflection with a Scroller that uses a
     * DecelerateInterpolator. The four-argument startScroll gets the duration passed here, in ms,
     * while the five-argument form keeps its caller's duration. If the field cannot be found or
     * set, the trace is printed and the flag is still set, so the attempt is not repeated.
     */
    public void setAnimationScroll(int duration) {
        if (!animationScrollApplied) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                pager.setDrawingCacheEnabled(true);
                pager.setAlwaysDrawnWithCacheEnabled(true);
                Scroller mScroller = new Scroller(getContext(), new DecelerateInterpolator()) {

                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy,
                                            int duration) {
                        super.startScroll(startX, startY, dx, dy, duration);
                    }

                    @Override
                    public void startScroll(int startX, int startY, int dx, int dy) {
                        super.startScroll(startX, startY, dx, dy, duration);
                    }
                };
                field.set(pager, mScroller);
            } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }
            animationScrollApplied = true;
        }
    }

}
