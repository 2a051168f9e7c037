/*
 * Adjusts the status bar of an activity from API 19 on. tintStatusBar tries one approach after
 * another and stops at the first that applies. When ManufacturerUtil.isCoolpad or isCoolpadDevice
 * is true, it draws a colored view over a translucent status bar; otherwise it tries
 * setMiuiDarkMode and then setMeizuDarkMode. Both dark-mode methods reach window flags by
 * reflection and return false when a field or method they look up is missing, which moves
 * tintStatusBar on to the next step.
 */
package com.welvitix.android.lib.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pp.xfw.ManufacturerUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {
    public static void tintStatusBar(final Activity activity, int color) {
        if (Build.VERSION.SDK_INT < 19) {
            //不支持
            return;
        }

        if (ManufacturerUtil.isCoolpad() || isCoolpadDevice()) {

            addStatusBarView(activity, 1075255063);
            return;
        }

        if (setMiuiDarkMode(activity, true)) {

            return;
        }
        if (setMeizuDarkMode(activity, true)) {

            return;
        }

    }

    private static boolean isCoolpadDevice() {
        // Build.MANUFACTURER is compared exactly, so the case must match.
        return "Coolpad".equals(Build.MANUFACTURER);
    }


    /**
     * Each call adds one more view to the decor view; FLAG_TRANSLUCENT_STATUS lets window content
     * extend under the status bar, where this view sits.
     */
    public static void addStatusBarView(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusBarView = createStatusBarView(activity, color);
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusBarView);
        }
    }

    private static View createStatusBarView(Activity activity, int color) {

        // The height comes from the platform's status_bar_height dimension, looked up by name in
        // the android package.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        View statusBarView = new View(activity);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);

        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackgroundColor(color);

        return statusBarView;
    }

    /**
     * 设置魅族状态栏图标为深色
     *
     * @param darkmode 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    static boolean setMeizuDarkMode(Activity activity, boolean darkmode) {
        // result starts true, and only an exception, such as a missing field, turns it false.
        boolean result = true;
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");

            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);

            // The bit is read from a static field, hence the null target. It is ORed into
            // meizuFlags to set dark icons or masked out to clear them, and the changed params
            // take effect only after setAttributes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                value &= ~bit;
            }

            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置小米状态栏黑色字体图标
     *
     * @param dark 是否设置为深色
     * @return boolean 成功执行返回true
     */
    static boolean setMiuiDarkMode(Activity activity, boolean dark) {
        boolean result = true;
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            // A missing class, field or method throws into the catch below, which makes the method
            // return false.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);//黑色字体
            } else {
                extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();

        }
        return result;
    }
}
