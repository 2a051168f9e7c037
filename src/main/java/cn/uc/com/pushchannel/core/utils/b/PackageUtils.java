/*
 * Answers whether a package name is installed by scanning the installed package list through the
 * application context stored by init.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public class PackageUtils {

    private static Context appContext;

    public static void init(Context context) {
        // Only the first context is kept; later calls leave it unchanged.
        if(appContext == null) {
            appContext =  context.getApplicationContext();
        }
    }

    public static boolean isInstalled(String packageName) {
        boolean isInstalled = false;
        // Requires init to have run, since appContext starts null; the full package list is
        // fetched again on every call.
        List<PackageInfo> packageInfos = appContext.getPackageManager().getInstalledPackages(0);
        if(packageInfos != null) {
            for(int i=0;i<packageInfos.size();i++) {
                if(TextUtils.equals(packageName, packageInfos.get(i).packageName)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }
}
