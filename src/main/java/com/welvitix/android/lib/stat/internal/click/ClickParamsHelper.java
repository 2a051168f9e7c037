/*
 * Reads the click name and per-view parameters from a clicked View and passes them, with the
 * caller's params, to the callback held by StatManager.
 */
package com.welvitix.android.lib.stat.internal.click;

import android.text.TextUtils;
import android.view.View;

import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatManager;

import java.util.HashMap;

public class ClickParamsHelper {
    public static void processClickParams(View view, HashMap<String, Object> params) {
        try {
            // Tag key -9001 holds the view's parameter map, and a tag of another type throws
            // ClassCastException.
            HashMap<String, Object> viewParams = (HashMap<String, Object>) view.getTag(-9001);
            String viewName = ViewTracker.getClickViewName(view);
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("processClickParams viewName %s", viewName);
            if (!TextUtils.isEmpty(viewName)) {
                dispatchClick(params, viewName, viewParams);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class, so only one dispatch runs at a time.
     */
    private static synchronized void dispatchClick(HashMap<String, Object> pageParams,
                                                   String viewName, HashMap<String, Object> viewParams) {
        StatManager.getInstance().getHandler().onStatEvent(pageParams, viewName, viewParams);
    }

}
