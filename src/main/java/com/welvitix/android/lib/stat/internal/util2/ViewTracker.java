/*
 * Resolves a name for a clicked view and sends analytics events through the Analytics builder. A
 * name comes either from tag -9002, used as is, or from the view's resource entry name. An entry
 * name must appear in ClickPathCache's list for the current page sub-category, read as ac_sub_ct
 * from StatManager's params, and then gets the #ID# prefix. The other methods send click,
 * none_dau, float-ball, share and page-view events, and keep a group id timestamp that counts as
 * expired after 30 seconds.
 */
package com.welvitix.android.lib.stat.internal.util2;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;

import com.welvitix.android.lib.stat.internal.cache.ClickPathCache;
import com.welvitix.android.lib.stat.internal.config.StatConfig;
import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.page.StatManager;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import java.util.HashMap;

import analytics.Analytics;
import analytics.EventBuilder;
import net.neevek.android.lib.easyfragment.EasyFragment;

public class ViewTracker {
    /**
     * Marks names derived from resource ids, which keeps them apart from names set through the
     * tag.
     */
    private static String idPrefix = "#ID#";

    /**
     * TAG中有名字的直接使用TAG中的名字（不加前缀）；
     * 否则使用id名称，且id名称需在当前页面的白名单中
     *
     * @param view 事件来源view
     * @return viewName
     */
    public static String getClickViewName(View view) {
        boolean shouldApplyPrefix = true;

        // Tag -9002 holds a name set by the caller, and a tag that is not a String throws
        // ClassCastException.
        String viewName = (String) view.getTag(-9002);
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("getClickViewName viewId = %s", viewName);
        if (TextUtils.isEmpty(viewName)) {
            int viewId = view.getId();

            // An id without an entry name yields an empty string, which the whitelist check then
            // rejects.
            viewName = getViewEntryName(viewId);
            // 单纯id时要把id在白名单里
            if (!isInClickWhitelist(viewName)) {
                return null;
            }
        } else {
            // 自定义ID的不加前缀
            shouldApplyPrefix = false;
        }

        // For example, a whitelisted id named btn_ok returns #ID#btn_ok, while a tag name comes
        // back unchanged.
        return applyIdPrefix(viewName, shouldApplyPrefix);
    }

    public static String applyIdPrefix(String viewId, boolean applyPrefix) {
        // An empty name becomes null, whatever applyPrefix is.
        if (TextUtils.isEmpty(viewId)) {
            return null;
        } else if (applyPrefix) {
            viewId = idPrefix + viewId;
        }
        return viewId;
    }

    private static String getViewEntryName(int viewId) {
        String viewName = "";
        // Ids of 2 and below skip the lookup, and any failure in the lookup, such as an id absent
        // from resources, also leaves the name empty.
        if (2 < viewId) {
            try {
                // 保证了到这里id都不是ID_NONE(0)、NO_ID(-1)，
                // 也不是不是View ID生成器初始值(1)
                viewName = StatConfig.application.getResources().getResourceEntryName(viewId);
            } catch (Throwable ignored) {
            }
        }
        return viewName;
    }

    private static boolean isInClickWhitelist(String viewName) {
        if (TextUtils.isEmpty(viewName)) {
            return false;
        }
        // 白名单没有数据不采集
        HashMap<String, String> params = StatManager.getInstance().getParams();
        String currentSubCategory = ParamUtils.getString(params, "ac_sub_ct");
        // With no current sub-category, or when ParamUtils.isNotEmpty rejects the path cache, no
        // id-based name is accepted.
        if (TextUtils.isEmpty(currentSubCategory) || !ParamUtils.isNotEmpty(ClickPathCache.clickPaths)) {
            return false;
        }
        // Only the list stored under the current sub-category is searched, so the whitelist is per
        // page, and a null list gives false.
        return ListUtils.containsString(ClickPathCache.clickPaths.get(currentSubCategory), viewName);
    }


    /**
     * Checks only the resource-id route, so a name set in tag -9002 plays no part here.
     */
    public static boolean isViewTrackable(View view) {
        return isInClickWhitelist(getViewEntryName(view.getId()));
    }

    /**
     * Sends under the click category without setting a sub-category, whereas trackSubClick adds
     * the current page's ac_sub_ct.
     */
    public static void trackClick(String label, HashMap<String, Object> params) {
        Analytics.newEvent("click")
                .setLabel(label)
                .putAll(params).send();
    }

    /**
     * 常规点击行为打点，自定义category
     */
    public static void trackClickWithSource(String category, String label, HashMap<String, Object> params) {
        Analytics.newEvent("click")
                .setSubCategory(category)
                .setLabel(label)
                .putAll(params).send();
    }

    public static void trackSubClick(String label, HashMap<String, Object> params) {
        // ac_sub_ct is read at send time, so the event is filed under the page that is current
        // then, and a missing key leaves the category null.
        String category = StatManager.getInstance().getParams().get("ac_sub_ct");
        Analytics.newEvent("click")
                .setSubCategory(category)
                .setLabel(label)
                .putAll(params)
                .send();
    }

    public static void setPageAlias(String alias) {
        Analytics.trackPageView(alias);
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("pageAlias = %s", alias);
    }

    public static void setPageAliasWithCategory(String className, String alias) {
        Analytics.trackPageViewWithSource(className, alias);
        // Logs className rather than alias.
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("pageAlias = %s", className);
    }

    public static void trackSubCategoryEvent(String label, HashMap<String, Object> params) {
        String category = StatManager.getInstance().getParams().get("ac_sub_ct");
        Analytics.trackDauWithParams(label, category, params);
    }

    /**
     * 自定义MainCategory
     */
    public static void trackEvent(String mainCategory, String label, HashMap<String, Object> params) {
        // trackDauWithParams takes the label first and the category second.
        Analytics.trackDauWithParams(label, mainCategory, params);
    }


    public static void trackNoneDauEvent(String category, String label, HashMap<String, Object> params) {
        Analytics.newEvent("none_dau")
                .setSubCategory(category)
                .setLabel(label)
                .putAll(params)
                .send();
    }

    /**
     * getPageRecord, event and getInstance each return a new builder for the given category, which
     * the caller fills in and sends.
     */
    public static EventBuilder getPageRecord(String category) {
        return Analytics.newEvent(category);
    }

    public static EventBuilder event(String category) {
        return getPageRecord(category);
    }

    public static EventBuilder getInstance(String category) {
        return getPageRecord(category);
    }

    public static void onEvent(String label, HashMap<String, Object> params) {
        // Sends a none_dau event with a null sub-category.
        trackNoneDauEvent(null, label, params);
    }

    public static void pageView(String className, String alias) {
        setPageAliasWithCategory(className, alias);
    }

    /**
     * Sends the install referrer as a none_dau event under "referrer".
     */
    public static void setReferrer(String referrer) {
        // Passes referrer as both of the first two arguments and the referrer value as the third.
        Analytics.trackDau("referrer", "referrer", referrer);
    }

    public static void recordTimestamp() {
        // Stores the current time as the group id, and flushTimestamp measures against this value.
        Analytics.setGroupId(System.currentTimeMillis());
    }

    public static void flushTimestamp() {
        // Once the id has been reset to 0, this check stays true, because the current time minus 0
        // is far above 30000.
        if (isSessionExpired()) {
            Analytics.setGroupId(0);
        }
    }

    /**
     * The limit is 30 * 1000 ms; for example, a group id set 31000 ms ago counts as expired and
     * one set 29000 ms ago does not.
     */
    private static boolean isSessionExpired() {
        // 距上次记录时间超过30秒，就刷新时间
        return System.currentTimeMillis() - Analytics.getGroupId() >= 30 * 1000;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void trackFloatBallClick(String label) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("float_ball_source",
                FloatWindowManager.getInstance().getRecordSource());

        Analytics.newEvent("none_dau")
                .setSubCategory("float_ball")
                .setLabel(label)
                .putAll(params)
                .send();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void trackFloatBallPosition(float x, float y) {
        HashMap<String, Object> params = new HashMap<>();
        // Position is sent as fractions of screen width and height. For example, x 540 on a
        // 1080-wide screen and y 480 on a 1920-high screen give 0.5,0.25.
        params.put("position", x / FloatWindowManager.getInstance().getScreenWidth() + "," +
                y / FloatWindowManager.getInstance().getScreenHeight());

        Analytics.newEvent("none_dau")
                .setSubCategory("float_ball")
                .putAll(params)
                .send();
    }

    public static void trackFloatBallEvent(String label, HashMap<String, Object> params) {
        Analytics.newEvent("none_dau")
                .setSubCategory("float_ball")
                .setLabel(label)
                .putAll(params)
                .send();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void trackFloatMenuClick(String label) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("float_ball_source",
                FloatWindowManager.getInstance().getRecordSource());

        Analytics.newEvent("click_float_menu")
                .setSubCategory("float_menu")
                .setLabel(label)
                .putAll(params)
                .send();
    }

    public static void trackShare(String category, String label) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The platform goes into params while the label is fixed to share, so every platform's
        // event carries the same label.
        params.put("share_platform", label);

        Analytics.newEvent("click")
                .setSubCategory(category)
                .setLabel("share")
                .putAll(params)
                .send();
    }

    public static void trackScreenshotShareNotify() {
        Analytics.newEvent("click")
                .setSubCategory("screenshot_share_notification")
                .setLabel("viewer")
                .send();
    }

    public static void trackScreenshotShare(String category, String label) {
        Analytics.newEvent(category)
                .setSubCategory("screenshot_share")
                .setLabel(label)
                .send();
    }

    public static void flushEvents() {
        Analytics.uploadPending();
    }

    public static void trackRetryClick(String label) {
        // The given label becomes the sub-category and retry_click becomes the label.
        trackClickWithSource(label, "retry_click", null);
    }

    public static void trackNoneDau(String pageName) {
        Analytics.newEvent("none_dau")
                .setLabel(pageName)
                .send();
    }

    /**
     * 输出页面结束日志
     */
    public static void trackPageEnd(EasyFragment fragment) {
        // Only logs the class and page name, and sends no analytics event.
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("%s onPageEnd %s", fragment.getClass().getSimpleName(),
                PageNames.getPageName(fragment));
    }
    /**
     * pauseView and resumeView only forward to trackPageEnd and trackPageStart.
     */
    public static void pauseView(EasyFragment fragment) {
        trackPageEnd(fragment);
    }

    public static void resumeView(EasyFragment fragment) {
        trackPageStart(fragment);
    }

    /**
     * 输出页面开始日志
     */
    public static void trackPageStart(EasyFragment fragment) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("%s onPageStart %s", fragment.getClass().getSimpleName(),
                PageNames.getPageName(fragment));
    }
}
