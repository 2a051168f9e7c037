/*
 * Converts dp and sp to pixels using the display density and reports the screen size. Width and
 * height are cached in static fields the first time each is measured. The overloads without a
 * Context use the context from AppContextProvider.
 */
package com.welvitix.android.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    private static int widthCache;
    private static int heightCache;

    public ScreenUtil() {
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // is 27.5 and becomes 28; a null context gives 0.
        return context == null ? 0:(int)(dpValue * context.getResources().getDisplayMetrics().density + 0.5F);
    }
    public static int dpToPx(float dpValue) {
        return (int)(dpValue * AppContextProvider.getContext().getResources().getDisplayMetrics().density + 0.5F);
    }
    public static float spToPx(Context context, float spValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Unlike dpToPx, the result is not rounded; scaledDensity also follows the user's font
        // size setting.
        return spValue * metrics.scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        // A null context returns the cached width, which is 0 if nothing has been measured yet.
        if(context == null) {
            return widthCache;
        } else if(widthCache != 0) {
            return widthCache;
        } else {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if(wm == null) {
                widthCache = dm.widthPixels;
                return widthCache;
            } else {
                dm = new DisplayMetrics();
                // getRealMetrics reports the full display, including areas used by system bars;
                // the resource metrics serve only when no WindowManager is returned.
                wm.getDefaultDisplay().getRealMetrics(dm);
                widthCache = dm.widthPixels;
                return widthCache;
            }
        }
    }

    public static int getScreenWidth() {
        return getScreenWidth(AppContextProvider.getContext());
    }

    public static int getScreenHeight() {
        return getScreenHeight(AppContextProvider.getContext());
    }

    public static int getScreenHeight(Context context) {
        if(context == null) {
            // Height follows the same null-context and first-measurement caching rules as width.
            return heightCache;
        } else if(heightCache != 0) {
            return heightCache;
        } else {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if(wm == null) {
                heightCache = dm.heightPixels;
                return heightCache;
            } else {
                dm = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(dm);
                heightCache = dm.heightPixels;
                return heightCache;
            }
        }
    }

    public static String getScreenSize(Context context) {
        // Produces text such as "1080x2340".
        return getScreenWidth(context) + "x" + getScreenHeight(context);
    }

    public static void applyWindowFlags(Window window, boolean fullScreen) {
    }


}
