/*
 * Lets this RecyclerView keep horizontal drags inside a parent that could otherwise intercept
 * them. On touch down the parent is told not to intercept. On each move, the horizontal and
 * vertical distances since the previous move decide whether that holds or whether the parent may
 * take a vertical gesture.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Keeps horizontal drags from being intercepted by the parent.
 */
public class HorizontalInterceptRecyclerView extends RecyclerView {

    public HorizontalInterceptRecyclerView(Context context) {
        super(context);
    }

    public HorizontalInterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalInterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    private float lastX;
    private float lastY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //告诉父类不要拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                // A move of 10 px across and 4 px down counts as horizontal. Equal distances count
                // as vertical.
                if (Math.abs(curX - lastX) > Math.abs(curY - lastY)) {
                    //水平滑动，那么由子View处理
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    //竖直滑动，由父类拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Stored so the next move is compared with this move, not with the touch-down
                // point.
                lastX = curX;
                lastY = curY;
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
