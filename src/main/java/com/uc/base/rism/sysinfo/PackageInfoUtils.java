/*
 * Looks up a package's version name, version code and installer through PackageManager. An empty
 * package name, or any exception such as the package not being installed, gives "" or -1 instead
 * of throwing, and exceptions print their stack trace.
 */
package com.uc.base.rism.sysinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.HashMap;

public class PackageInfoUtils {

    private static HashMap cache = new HashMap();

    public static String getVersionName(Context context, String packageName) {
        String versionName;
        if (TextUtils.isEmpty(packageName))
            versionName = "";
        else
            try {
                // Flags 0 request only the basic PackageInfo fields, which include versionName.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "";
            }
        return versionName;
    }

    public static String getInstallerPackage(Context context, String packageName) {
        String installer;
        if (TextUtils.isEmpty(packageName))
            installer = "";
        else
            try {
                installer = context.getPackageManager().getInstallerPackageName(packageName);
                // PackageManager returns null when no installer is recorded, for example for
                // sideloaded or system packages, so null is mapped to "".
                if (installer == null)
                    installer = "";
            } catch (Exception e) {
                e.printStackTrace();
                installer = "";
            }
        return installer;
    }

    public static int getVersionCode(Context context, String packageName) {
        int versionCode;
        // -1 marks "unknown", in contrast to "" for the string lookups.
        if (TextUtils.isEmpty(packageName))
            versionCode = -1;
        else
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = -1;
            }
        return versionCode;
    }
}
