/*
 * Horizontal strip of numbered, equal-width text tabs that the user selects by tapping and that
 * callers add or remove at runtime. The tabViews list holds the tabs in the same order as the
 * child views, and each tab's tag holds its list index, which onClick reads to pick the tab.
 * Selection goes through selectTab, which updates currentItemIndex and reports to the optional
 * OnTabStateListener. Construction always creates tab "1", so the strip never starts empty, and
 * removal refuses to drop the last tab.
 */
package com.welvitix.android.module.ve.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.welvitix.R;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TextViewTabLinearLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Upper bound on tabs; once the list holds this many, addTab reports onMaxTabsReached and adds
     * nothing.
     */
    private int maxTabCount = 6;

    private Context context;

    /**
     * Index last passed to selectTab, which removeCurrentTab uses; it is 0 from the start even
     * though the first tab is created unselected.
     */
    private int currentItemIndex = 0;

    /**
     * Callbacks for tab creation, selection and removal; each call is skipped while no listener is
     * set.
     */
    public interface OnTabStateListener {
        void onTabCreated(FontTextView tabView);

        void onTabSelected(FontTextView tabView);

        void onTabDeselected(FontTextView tabView);

        void onTabRemoved(int index);

        void onMaxTabsReached(int maxTabCount);

        void onRemoveRejected(int index);
    }

    private OnTabStateListener listener;

    private ArrayList<FontTextView> tabViews = new ArrayList<>();


    public TextViewTabLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public TextViewTabLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public TextViewTabLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextViewTabLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor, before any listener can be set, so onTabCreated for the first
     * tab never reaches a listener.
     */
    private void init(Context context) {
        this.context = context;
        View tabView = createTab(0, "1");
        addView(tabView);
    }

    private View createTab(int index, String text) {
        FontTextView vTxtTab = new FontTextView(context);
        vTxtTab.setTag(index);
        vTxtTab.setText(text);
        vTxtTab.setTextColor(context.getResources().getColor(R.color.default_white60));
        vTxtTab.setTextSize(11f);
        vTxtTab.setPadding(ScreenUtil.dpToPx(AppContextProvider.getContext(), 5f), ScreenUtil.dpToPx(AppContextProvider.getContext(), 2.5f), 0, 0);
        vTxtTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_video_clip_selector));
        vTxtTab.setSelected(false);

        // Width 0 with weight 1 makes all tabs share the strip width equally; fresh params are
        // built when the view has none yet.
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)vTxtTab.getLayoutParams();
        if (lParams == null) lParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        lParams.width = 0;
        lParams.height = LayoutParams.MATCH_PARENT;
        lParams.weight = 1;
        lParams.leftMargin = ScreenUtil.dpToPx(AppContextProvider.getContext(), 4f);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        vTxtTab.setLayoutParams(lParams);


        vTxtTab.setOnClickListener(this);

        // Registering here keeps tabViews in the same order in which addView appends the children,
        // which the index-based lookups rely on.
        registerTab(vTxtTab);

        if (listener != null)
            listener.onTabCreated(vTxtTab);
        return vTxtTab;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    /**
     * Returns 0 for an empty list.
     */
    private int getTabCount() {
        return ListUtils.isListNotEmpty(tabViews) ? tabViews.size() : 0;
    }

    private void registerTab(FontTextView txtTab) {
        if (tabViews == null) tabViews = new ArrayList<>();
        tabViews.add(txtTab);
    }

    /**
     * The tag is the tab's current index, kept current by renumberTabs after removals; clearing
     * all tabs first leaves exactly one selected.
     */
    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        deselectAll();
        selectTab(index);
    }

    private void deselectAll() {
        if (ListUtils.isListNotEmpty(tabViews)) {
            FontTextView tabView;
            for (Iterator<FontTextView> it = tabViews.iterator(); it.hasNext(); ) {
                tabView = it.next();
                tabView.setSelected(false);
                if (listener != null) listener.onTabDeselected(tabView);
            }
        }
    }

    /**
     * Only marks this tab; onClick and addTab call deselectAll first so that one tab stays
     * selected. An index outside 0 to size-1 throws IndexOutOfBoundsException from ArrayList.get.
     */
    public void selectTab(int index) {
        if (ListUtils.isListNotEmpty(tabViews)) {
            FontTextView tabView = tabViews.get(index);
            if (tabView != null) {
                tabView.setSelected(true);
                currentItemIndex = index;
                if (listener != null) listener.onTabSelected(tabView);
            }
        }
    }

    /**
     * Rewrites labels and tags from list positions: after index 1 is removed from tabs 1, 2, 3,
     * the remaining tabs read 1 and 2 with tags 0 and 1.
     */
    private void renumberTabs() {
        if (ListUtils.isListNotEmpty(tabViews)) {
            FontTextView tabView;
            int nCount = tabViews.size();
            for (int i=0; i<nCount; i++) {
                tabView = tabViews.get(i);
                if (tabView != null) {
                    tabView.setText(i+1 + "");
                    tabView.setTag(i);
                }
            }
        }
    }

    /**
     * The new tab goes at the index equal to the current count, labelled count+1: with 3 tabs it
     * gets tag 3 and text "4" and becomes the only selected tab. With 6 tabs the listener is told
     * and nothing is added.
     */
    public void addTab() {
        if (ListUtils.isListNotEmpty(tabViews)) {
            int nCount = tabViews.size();
            if (nCount >= maxTabCount) {
                if (listener != null) listener.onMaxTabsReached(maxTabCount);
                return;
            }
        }
        int index = getTabCount();
        View tabView = createTab(index, String.valueOf(index + 1));
        addView(tabView);
        deselectAll();
        selectTab(index);
    }

    public void removeCurrentTab() {
        removeTab(currentItemIndex);
    }

    /**
     * A lone tab is never removed; the listener gets onRemoveRejected instead.
     */
    public void removeTab(int index) {
        if (ListUtils.isListNotEmpty(tabViews) && tabViews.size() == 1) {
            if (listener != null) listener.onRemoveRejected(index);
            return;
        }
        // The view is removed before the list entry, since tabViews.get(index) must still find it.
        removeView(tabViews.get(index));
        tabViews.remove(index);
        renumberTabs();
        // Selects the tab before the removed one, or tab 0 when index 0 was removed; removing
        // index 2 of 4 selects the new index 1. onTabRemoved then reports the old index.
        selectTab(Math.max(0, index - 1));
        if (listener != null) listener.onTabRemoved(index);
    }

    public void setOnTabStateListener(OnTabStateListener listener) {
        this.listener = listener;
    }

}
