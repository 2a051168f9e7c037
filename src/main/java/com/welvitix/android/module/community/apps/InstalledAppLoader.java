/*
 * Loads the user-installed apps as an RxJava Observable that emits one list. On each subscription
 * the package list is read from PackageManager and then filtered down to apps that are not system
 * apps or are updated system apps. Each remaining package becomes an InstallAPKInfo holding its
 * label, APK size, package name, install time, version and external-storage flag. The finished
 * list is stored in the shared InstalledAppManager before it goes downstream.
 */
package com.welvitix.android.module.community.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.lib.util.InstalledAppManager;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InstalledAppLoader {

    public Observable<List<InstallAPKInfo>> loadInstalledApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        // The query runs when the Observable is subscribed, not when this method is called, and it
        // runs again for each subscriber. No scheduler is set here, so it runs on the subscribing
        // thread unless the caller adds subscribeOn.
        return Observable.create((ObservableOnSubscribe<List<PackageInfo>>) emitter -> {
            emitter.onNext(pm.getInstalledPackages(0));
            emitter.onComplete();
        }).map(packages -> {
            List<InstallAPKInfo> installedApps = new ArrayList<InstallAPKInfo>();
            for (PackageInfo i : packages) {
                if (isUserApp(i.applicationInfo)) {
                    installedApps.add(buildInstallApkInfo(i, pm));
                }
            }
            // Each subscription replaces the shared list before subscribers receive it.
            InstalledAppManager.getInstance().setInstalledApps(installedApps);
            return installedApps;
        });
    }

    private boolean isUserApp(ApplicationInfo info) {
        // True for non-system apps and for system apps the user has updated. A preinstalled app
        // that was never updated has FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear, so it
        // gives false.
        return (((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) || ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
    }

    private InstallAPKInfo buildInstallApkInfo(PackageInfo info, PackageManager pm) {
        InstallAPKInfo installApkInfo = null;
        if (info != null) {
            installApkInfo = new InstallAPKInfo();
            installApkInfo.appName = info.applicationInfo.loadLabel(pm).toString();
            installApkInfo.appSize = getFileSize(info.applicationInfo.sourceDir);
            installApkInfo.packageName = info.packageName;
            installApkInfo.installTime = info.firstInstallTime;
            installApkInfo.versionName = info.versionName;
            try {
                // A second lookup reads the external-storage flag. If the package was removed in
                // between, the exception is printed and isInstallSdCard is left unset.
                installApkInfo.isInstallSdCard = ((pm.getApplicationInfo(
                        info.packageName, 0).flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) ? true : false;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return installApkInfo;
    }

    /**
     * Returns 0 when the file is missing or any exception occurs, including a null path. So 0
     * cannot tell an empty APK apart from one that could not be read.
     */
    private long getFileSize(String path) {
        long size = 0;
        try {
            File file = new File(path);
            if (file.exists()) {
                size = file.length();
            }
        } catch (Exception e) {
        }
        return size;
    }
}
