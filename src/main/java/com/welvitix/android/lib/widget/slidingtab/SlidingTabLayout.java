/*
 * Builds one tab view per adapter page inside a LinearLayout strip that sits in this scroll view.
 * The pager's scroll callbacks feed a position and offset to the strip, which redraws the
 * indicator between tab centers, while this view scrolls to keep that spot centered. Page
 * selection switches the tabs' selected state, and tab taps switch the pager's page. Tab layout
 * ids and padding are read when the tabs are built, so they must be set before setViewPager.
 */
package com.welvitix.android.lib.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator line under the current one that
 * follows the pager as it scrolls. Each tab is inflated from a custom layout holding a title view
 * and a second text view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * TabStrip draws neither the indicator nor any divider until a colorizer is set.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        /**
         * 0 draws no divider.
         */
        int getDividerColor(int position);
    }

    private final TabStrip tabStrip;
    /**
     * Holds only the tabs whose layout has the second view, so an index here matches the tab index
     * only if every tab has one.
     */
    private final List<TextView> secondTextViews = new ArrayList<>();
    private ViewPager viewPager;
    private int tabViewLayoutId;
    private int tabViewTitleId;
    private int tabViewSecondTextId;
    private int tabPadding;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to at least the visible width when the tabs would be
        // narrower.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The layout each tab is made from, the ids of its title and second text view, and the
     * horizontal padding of a tab in pixels.
     */
    public void setCustomTabView(int layoutResId, int titleViewId, int secondTextViewId, int padding) {
        tabViewLayoutId = layoutResId;
        tabViewTitleId = titleViewId;
        tabViewSecondTextId = secondTextViewId;
        tabPadding = padding;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        tabStrip.invalidate();
    }

    public void setIndicatorLineHeight(int height) {
        tabStrip.indicatorHeight = height;
        tabStrip.invalidate();
    }

    /**
     * 0 makes the line as wide as the tab.
     */
    public void setIndicatorLineWidth(int width) {
        tabStrip.indicatorWidth = width;
        tabStrip.invalidate();
    }

    public void setIndicatorStyle(boolean rounded, float radiusX, float radiusY) {
        tabStrip.rounded = rounded;
        tabStrip.radiusX = radiusX;
        tabStrip.radiusY = radiusY;
        tabStrip.invalidate();
    }

    /**
     * The second text view of every tab, in tab order.
     */
    public List<TextView> getmTitleViews0() {
        return secondTextViews;
    }

    public void setViewPager(ViewPager pager) {
        // Tabs are rebuilt from scratch; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        secondTextViews.clear();
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab;
            TextView title;
            // A layout id of 0 falls back to a plain TextView that acts as both the tab and its
            // title.
            if (tabViewLayoutId != 0) {
                tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                title = tab.findViewById(tabViewTitleId);
                TextView second = tab.findViewById(tabViewSecondTextId);
                if (second != null) {
                    secondTextViews.add(second);
                }
            } else {
                title = new TextView(getContext());
                tab = title;
            }
            CharSequence pageTitle = adapter.getPageTitle(i);
            // A missing title view or a null page title leaves the tab's text as inflated.
            if (title != null && pageTitle != null) {
                title.setText(pageTitle);
            }
            // Only the horizontal padding is replaced; the top and bottom padding from the layout
            // stay.
            tab.setPadding(tabPadding, tab.getPaddingTop(), tabPadding, tab.getPaddingBottom());
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            tab.setSelected(i == viewPager.getCurrentItem());
            // Zero width with weight 1 makes every tab take an equal share of the strip width.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Places the indicator under the current page before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Centers the tab in this view, shifted by the scroll offset: with the tab at left
            // 200, tab width 100, offset 0.5 and view width 400, it scrolls to 200 + 50 - 150 =
            // 100, and the scroll view clamps values out of range.
            scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left and positionOffset runs from 0 to 1 toward the next
            // page.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected page's tab keeps the selected state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Its package-visible fields are set by the outer class, and each setter redraws the strip.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        TabColorizer colorizer;
        int indicatorHeight;
        int indicatorWidth;
        boolean rounded;
        float radiusX;
        float radiusY;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw when it has no background, so drawing has to be turned on
            // for the indicator.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount();
            if (count == 0 || colorizer == null) {
                return;
            }
            // The min keeps the index within range if the page count shrank after the last scroll.
            View tab = getChildAt(Math.min(position, count - 1));
            float center = tab.getLeft() + tab.getWidth() / 2f;
            if (offset > 0f && position < count - 1) {
                View next = getChildAt(position + 1);
                // The center slides between tab centers: with centers at 50 and 150 and offset
                // 0.25, the line is centered at 75.
                center += offset * ((next.getLeft() + next.getWidth() / 2f) - center);
            }
            float width = indicatorWidth > 0 ? indicatorWidth : tab.getWidth();
            // The line sits on the bottom edge and is indicatorHeight tall.
            rect.set(center - width / 2f, getHeight() - indicatorHeight, center + width / 2f, getHeight());
            // The color comes from the left page's position while scrolling and is not blended
            // toward the next page.
            paint.setColor(colorizer.getIndicatorColor(position));
            if (rounded) {
                canvas.drawRoundRect(rect, radiusX, radiusY, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
            // Dividers go at the right edge of each tab except the last, over the middle half of
            // the height.
            for (int i = 0; i < count - 1; i++) {
                int dividerColor = colorizer.getDividerColor(i);
                if (dividerColor != 0) {
                    View child = getChildAt(i);
                    paint.setColor(dividerColor);
                    canvas.drawLine(child.getRight(), getHeight() / 4f, child.getRight(), getHeight() * 3 / 4f, paint);
                }
            }
        }
    }
}
