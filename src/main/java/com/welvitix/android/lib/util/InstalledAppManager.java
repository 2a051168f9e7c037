/*
 * Keeps a process-wide cache of installed apps, both as a list and as a map keyed by package name.
 * It offers an Observable that reuses the cached list or else loads a fresh one. setInstalledApps
 * fills both collections. refreshInstalledApps runs a load on the IO scheduler, drops this app's
 * own package and then signals AppListNotifier, logging failures through EasyFragmentLogger.
 */
package com.welvitix.android.lib.util;

import android.text.TextUtils;

import com.welvitix.android.common.notify.AppListNotifier;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.module.community.apps.InstalledAppLoader;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InstalledAppManager {
    private static InstalledAppManager instance = null;
    /**
     * Holds the list last passed to setInstalledApps; while it is empty,
     * getInstalledAppsObservable starts a fresh load instead of reusing it.
     */
    private List<InstallAPKInfo> installedApps = new ArrayList<>();
    private HashMap<String, InstallAPKInfo> appMap = new HashMap<>();
    private InstalledAppLoader appQuery;

    private InstalledAppManager() {
        appQuery = new InstalledAppLoader();
    }

    /**
     * Lazy singleton with a second check inside the lock, so concurrent first callers construct
     * one instance.
     */
    public static InstalledAppManager getInstance() {
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    public void refreshInstalledApps(){
        appQuery.loadInstalledApps(AppContextProvider.getContext())
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                         // The iterator lets matching entries be removed while the list is being
                         // walked; an empty package name never matches.
                         Iterator<InstallAPKInfo> it = list.iterator();
                         while (it.hasNext()) {
                             InstallAPKInfo app = it.next();
                             if (!TextUtils.isEmpty(app.packageName) && app.packageName.equals(DeviceInfo.getPackageName(AppContextProvider.getContext()))) {
                                 //去掉自己
                                 it.remove();
                             }
                         }
                    // Only a refresh signal is sent; this method does not store the filtered list
                    // in this manager.
                    AppListNotifier.notifyRefreshed();
                }, EasyFragmentLogger::logError);

    }

    public HashMap<String, InstallAPKInfo> getAppMap() {
        return appMap;
    }

    public void setInstalledApps(List<InstallAPKInfo> installedApps) {

        // Clearing before reassigning also empties the previous list object, so anyone still
        // holding it from an earlier emission sees it empty; the caller's list is then kept by
        // reference.
        this.installedApps.clear();
        appMap.clear();
        this.installedApps = installedApps;
        for(InstallAPKInfo installAPKInfo : installedApps){
            // When package names repeat, the later entry wins in the map while the list keeps
            // both.
            appMap.put(installAPKInfo.packageName,installAPKInfo);
        }
    }

    public Observable<List<InstallAPKInfo>> getInstalledAppsObservable() {
        // The empty case builds a new InstalledAppLoader rather than reusing appQuery; otherwise
        // the cached list itself is emitted once and the stream completes.
        return installedApps.size() == 0 ? new InstalledAppLoader().loadInstalledApps(AppContextProvider.getContext()) :
                Observable.create(emitter -> {
                    emitter.onNext(installedApps);
                    emitter.onComplete();
                });
    }
}
