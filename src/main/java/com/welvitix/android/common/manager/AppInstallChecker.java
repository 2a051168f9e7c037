/*
 * Static lookups by package name, each taking its context per call. isInstalled goes through
 * PackageUtils, while the label, icon and launch use the PackageManager directly.
 */
package com.welvitix.android.common.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import cn.uc.com.pushchannel.core.utils.b.PackageUtils;

/**
 * Installed apps by package name: whether one is there, its label and icon, and launching it.
 */
public class AppInstallChecker {

    public static boolean isInstalled(Context context, String packageName) {
        // PackageUtils is given the context before every query.
        PackageUtils.init(context);
        return PackageUtils.isInstalled(packageName);
    }

    /**
     * Starts the app's launcher activity; false when it has none.
     */
    public static boolean launchApp(Context context, String packageName) {
        // This is null when the package is missing or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK is required when the context is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * The app's label, or null when it is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for the basic ApplicationInfo only; a missing package throws and lands
            // in the catch.
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            // String.valueOf turns the CharSequence label into a String.
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's icon, or null when it is not installed.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
