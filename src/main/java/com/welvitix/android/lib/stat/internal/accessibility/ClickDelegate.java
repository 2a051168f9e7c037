/*
 * Forwards the current page data to ClickParamsHelper when the view it is attached to reports a
 * click. ClickTracker installs it on the touched view.
 */
package com.welvitix.android.lib.stat.internal.accessibility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.welvitix.android.lib.stat.internal.click.ClickParamsHelper;

import java.util.HashMap;

public class ClickDelegate extends View.AccessibilityDelegate {

    /**
     * This starts as an empty map, and setParams keeps the caller's map by reference, not as a
     * copy.
     */
    private HashMap<String, Object> params = new HashMap();

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    @Override
    public void sendAccessibilityEvent(View clickView, int eventType) {

        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("sendAccessibilityEvent clickView = ", clickView.getId());
        if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {

            ClickParamsHelper.processClickParams(clickView, params);
        }

        // Every event type still goes to super, which keeps the view's normal accessibility
        // handling.
        super.sendAccessibilityEvent(clickView, eventType);
    }


}
