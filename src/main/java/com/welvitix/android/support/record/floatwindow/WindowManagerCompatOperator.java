/*
 * Implements WindowOperator by forwarding each call to the static WindowManagerCompat helper,
 * which each new operator initialises once in its constructor. The WindowManager it returns is
 * fetched for the application context from MainApplication.
 */
package com.welvitix.android.support.record.floatwindow;

import android.view.View;
import android.view.WindowManager;

import com.pp.windowmanager.WindowManagerCompat;
import com.welvitix.android.app.MainApplication;

/**
 * {@link com.pp.windowmanager.WindowManagerCompat} 基本操作
 */

public class WindowManagerCompatOperator implements WindowOperator {

    public WindowManagerCompatOperator() {
        WindowManagerCompat.init();
    }

    @Override
    public void addView(View view, WindowManager.LayoutParams params) {
        WindowManagerCompat.addView(view, params);
    }

    @Override
    public void updateView(View view, WindowManager.LayoutParams params) {
        WindowManagerCompat.updateViewLayout(view, params);
    }

    @Override
    public void removeView(View view) {
        WindowManagerCompat.removeView(view);
    }

    @Override
    public WindowManager getWindowManager() {
        return WindowManagerCompat.getWindowManager(MainApplication.getContext());
    }
}
