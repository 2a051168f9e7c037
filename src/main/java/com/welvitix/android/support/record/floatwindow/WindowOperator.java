/*
 * Adding, updating and removing overlay views and getting the WindowManager; FloatWindowManager
 * routes all its window calls through it.
 */
package com.welvitix.android.support.record.floatwindow;

import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗基本操作
 */
public interface WindowOperator {
    void addView(View view, WindowManager.LayoutParams params);
    void updateView(View view, WindowManager.LayoutParams params);
    void removeView(View view);
    WindowManager getWindowManager();
}
