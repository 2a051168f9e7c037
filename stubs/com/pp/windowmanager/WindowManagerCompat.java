// Stands for the window helper library's overlay window manager: hands the views on to the
// system WindowManager of their application context and asks Settings for the overlay grant.
package com.pp.windowmanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

public class WindowManagerCompat {

    /**
     * Nothing to set up: each call takes the window manager of the view's application context.
     */
    public static void init() {
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static void addView(View view, WindowManager.LayoutParams params) {
        getWindowManager(view.getContext()).addView(view, overlay(params));
    }

    public static void updateViewLayout(View view, WindowManager.LayoutParams params) {
        getWindowManager(view.getContext()).updateViewLayout(view, overlay(params));
    }

    public static void removeView(View view) {
        getWindowManager(view.getContext()).removeView(view);
    }

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user grants this app the overlay permission.
     */
    public static void manageDrawOverlays(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // From Android O on, an app's overlays go in the application overlay layer.
    private static WindowManager.LayoutParams overlay(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && params.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return params;
    }
}
