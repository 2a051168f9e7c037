/*
 * Finds the view under a touch-down and sets it up for click reporting. onTouch first applies the
 * click sample rate and the page list check. For ACTION_DOWN only, it then walks the top
 * activity's decor view to find the deepest view that is tagged with a page name or that
 * ViewTracker reports as trackable. It installs the single shared ClickDelegate on that view with
 * the current page data, and the delegate hands this data to ClickParamsHelper when the view later
 * reports a click.
 */
package com.welvitix.android.lib.stat.internal.util.tag.click;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welvitix.android.lib.stat.internal.accessibility.ClickDelegate;
import com.welvitix.android.lib.stat.internal.config.StatConfig;
import com.welvitix.android.lib.stat.internal.util.StatUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.LogUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;

import java.util.HashMap;

/**
 * <p>Description:点击事件跟踪类</p>
 */

public class ClickTracker {

    /**
     * Every view this tracker sets up shares this one delegate, and each new touch-down replaces
     * its params. All such views therefore report the most recent page data.
     */
    private ClickDelegate delegate = new ClickDelegate();
    private static ClickTracker instance;

    public static ClickTracker getInstance() {
        if (instance == null) {
            instance = new ClickTracker();
        }
        return instance;
    }

    /**
     * Returns true to drop the click, either when the sample draw fails or when
     * ListUtils.containsString finds the sub-page name in StatConfig.whiteList. The sub-page name
     * is "ac_sub_ct" in the page data, or "" if it is absent.
     */
    private boolean shouldSkipClick(HashMap<String, Object> currentPageData) {

        //1.首先判断采样率
        if(!StatUtils.isSampleHit(StatConfig.clickSampleRate)){

            LogUtils.debug("click isSampleHit is false");
            return true;
        }
        //2.判断页面白名单
        String subPageName = StatUtils.getSubPageName(currentPageData);
        return ListUtils.containsString(StatConfig.whiteList,subPageName);
    }

    public void onTouch(Activity topActivity, MotionEvent event,
        HashMap<String, Object> currentPageData) {

        // The sample draw runs for every event that reaches this check, before the action is
        // tested, not only for ACTION_DOWN.
        if (topActivity == null || shouldSkipClick(currentPageData)) {
            return;
        }

        // 只处理按下事件
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            attachDelegate(topActivity, event, currentPageData);
        }

    }

    /**
     * 处理 DOWN 事件，为被点击的控件设置无障碍代理。
     */
    private void attachDelegate(Activity topActivity, MotionEvent event,
        HashMap<String, Object> currentPageData) {

        final Window window = topActivity.getWindow();
        final View decorView = window.getDecorView();
        // The search starts with no target, and a null result leaves every view untouched.
        View clickView = findClickedView(decorView, event, null);

        if (clickView != null) {

            if (delegate != null) {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("clickView = ", clickView.getId());

                // The delegate keeps this map by reference, and setAccessibilityDelegate then
                // replaces any delegate the view already had.
                delegate.setParams(currentPageData);
            }

            // 设置无障碍代理
            clickView.setAccessibilityDelegate(delegate);

        }

    }

    /**
     * Returns the deepest tagged or trackable view under the touch. Take a decor view holding a
     * tagged LinearLayout that holds a trackable Button, with the touch on the Button. The
     * LinearLayout becomes the target and is passed down. The Button replaces it, and each level's
     * loop then accepts the Button and stops, so the Button is returned.
     */
    private View findClickedView(View rootView, MotionEvent event, View target) {
        // 判断 rootView 是否被点击 ...
        if (!isInsideView(rootView, event) || rootView.getVisibility() != View.VISIBLE) {
            return null;
        }

        // A matching view becomes the target and is passed down, so a deeper match can replace it.
        if (StatUtils.isTagged(rootView) || ViewTracker.isViewTrackable(rootView)) {
            target = rootView;
        }

        View candidate = null;

        // 当rootview是一个viewgroup的时候，递归调用
        if (rootView instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) rootView;
            // Children are visited from the last index to the first, so the views drawn on top are
            // tried first. The loop stops at the first child whose branch returns a tagged or
            // trackable view.
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);

                candidate = findClickedView(child, event, target);
                // The trackable check is applied to candidate.
                if (candidate != null && (StatUtils.isTagged(candidate) || ViewTracker
                    .isViewTrackable(candidate))) {
                    target = candidate;
                    break;
                }
            }
        }

        // 若没有命中的目标，返回最后查找到的子控件
        return target != null ? target : candidate;
    }

    /**
     * 坐标 x, y 是否在指定的 view 内部
     *
     * @param view 指定的控件
     * @param event touch 事件
     * @return 如果 event 在 view 内部返回 true，否则返回 false
     */
    private boolean isInsideView(View view, MotionEvent event) {
        // Raw coordinates are relative to the screen, which matches getLocationOnScreen below.
        float x = event.getRawX();
        float y = event.getRawY();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // 判断点击x,y坐标是否在该view内
        int left = location[0];
        int top = location[1];

        int w = view.getWidth();
        int h = view.getHeight();
        // Edges count as inside: with left at 100 and a width of 50, any x from 100 to 150 passes.
        return !(x < left) && !(x > left + w) && !(y < top) && !(y > top + h);
    }
}
