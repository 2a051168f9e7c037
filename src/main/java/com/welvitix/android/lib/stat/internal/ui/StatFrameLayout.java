/*
 * Sits between the activity and its content, so touches reach it first.
 */
package com.welvitix.android.lib.stat.internal.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welvitix.android.lib.stat.internal.util.tag.click.ClickTracker;
import com.welvitix.android.lib.stat.page.StatManager;

import java.util.HashMap;

/**
 * Wraps an activity's content so every touch passes ClickTracker first, with the params of the
 * page shown at that moment; the touch then goes on to the content as usual.
 */
public class StatFrameLayout extends FrameLayout {

    private final Activity activity;

    public StatFrameLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The params are copied for each event, so later changes to the page do not alter what was
        // handed over. Tracking runs before the children see the event, so touches they consume
        // are recorded too.
        ClickTracker.getInstance().onTouch(activity, event, new HashMap<String, Object>(StatManager.getInstance().getParams()));
        // The return value comes only from super, so tracking never consumes a touch.
        return super.dispatchTouchEvent(event);
    }
}
