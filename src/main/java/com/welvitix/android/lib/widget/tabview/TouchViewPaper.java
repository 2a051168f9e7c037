/*
 * A ViewPager whose swiping can be switched off: while canScroll is false, both touch hooks return
 * false before ViewPager sees the event, so drags neither turn pages nor get taken from child
 * views.
 */
package com.welvitix.android.lib.widget.tabview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义viewpager, 可禁止滑动
 *
 */
public class TouchViewPaper extends ViewPager {
    /**
     * Starts as true and changes only through setCanScroll.
     */
    boolean canScroll = true;

    public TouchViewPaper(Context context){
        super(context);
    }

    public TouchViewPaper(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // An IllegalArgumentException thrown by ViewPager's intercept is printed and swallowed,
        // and the method then returns false.
        try {
            return canScroll && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // ignored!
            e.printStackTrace();
        }

        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }


    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
