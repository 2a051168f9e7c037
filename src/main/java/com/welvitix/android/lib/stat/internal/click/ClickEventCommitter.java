/*
 * Merges a click's context parameters and per-view parameters into one map and, only when
 * StatConfig.enableAutoTrack is true, sends them as a click event labelled with the view name.
 */
package com.welvitix.android.lib.stat.internal.click;

import android.text.TextUtils;

import com.welvitix.android.lib.stat.internal.config.StatConfig;
import com.welvitix.android.lib.stat.internal.util2.LogUtils;
import com.welvitix.android.lib.stat.internal.util2.ParamUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatCallback;

import java.util.HashMap;

public class ClickEventCommitter implements StatCallback {
    @Override
    public void onStatEvent(HashMap<String, Object> params, String viewName, HashMap<String, Object> viewParams) {
        // A null or empty view name stops here, so nothing is merged or sent.
        if (TextUtils.isEmpty(viewName)) {
            LogUtils.debug("commitClickEvent viewName is null");
        } else {
            LogUtils.debug("viewName=" + viewName);
            HashMap<String, Object> allParams = new HashMap<>();

            // 添加上下文中的params
            if (params != null && !params.isEmpty()) {
                allParams.putAll(ParamUtils.convertParams(params));
            }

            // 添加控件参数
            if (viewParams != null && !viewParams.isEmpty()) {
                // These are added after the context params, so a view parameter replaces a context
                // parameter that has the same key.
                allParams.putAll(ParamUtils.convertParams(viewParams));
            }

            // 开启自动统计时才上报
            if (StatConfig.enableAutoTrack) {
                String.format("label= %s,  %s", viewName, ParamUtils.paramsToString(allParams));
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("log commitClickParams label= %s,  %s", viewName,
                        ParamUtils.paramsToString(allParams));
                ViewTracker.trackClick(viewName, allParams);
            }
        }

    }
}
