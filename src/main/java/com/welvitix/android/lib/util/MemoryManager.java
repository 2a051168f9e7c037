/*
 * Reads system memory figures through ActivityManager, asks the system to stop other apps'
 * background processes, and produces a random memory-size label. The singleton takes the
 * application context from AppContextProvider when it is first built, so the first getInstance
 * call depends on that context being available.
 */
package com.welvitix.android.lib.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.List;
import java.util.Random;

public class MemoryManager {
    private Context context;
    private ActivityManager activityManager;
    private static MemoryManager instance = null;
    /**
     * Available memory in bytes, read at construction and read again at the start of each
     * killBackgroundApps call.
     */
    private long availMem;

    private MemoryManager() {
        context = AppContextProvider.getContext();
        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        availMem = queryAvailMemory();
    }

    public static MemoryManager getInstance() {
        if (instance == null) {
            synchronized (MemoryManager.class) {
                if (instance == null) {
                    instance = new MemoryManager();
                }
            }
        }
        return instance;
    }

    private long queryAvailMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public void killBackgroundApps() {
        String[] temp;
        // A fresh reading, so the logged figure shows the memory left before this pass.
        availMem = queryAvailMemory();
        EasyFragmentLogger.log("left %s", Formatter.formatFileSize(context, availMem));
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (int i = 0; i < appProcesses.size(); i++) {
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = appProcesses.get(i);
                EasyFragmentLogger.log("process name = %s,importance = %d ", runningAppProcessInfo.processName, runningAppProcessInfo.importance);
                String packageName = "";

                temp = runningAppProcessInfo.pkgList;
                // ActivityManager importance values grow as a process matters less, so this
                // selects processes ranked below visible, such as service or cached ones.
                if (runningAppProcessInfo.importance > runningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    // A process can host several packages; each one except this app's own goes to
                    // killBackgroundProcesses, which needs the KILL_BACKGROUND_PROCESSES
                    // permission.
                    for (int j = 0; j < temp.length; j++) {
                        packageName = temp[j];
                        if (!context.getPackageName().equals(packageName)) {
                            activityManager.killBackgroundProcesses(packageName);
                            EasyFragmentLogger.log("It will be killed, package name : %s", packageName);
                        } else {
                            EasyFragmentLogger.log("Don't  kill yourself : %s", packageName);
                        }

                    }

                }
            }
        }

    }

    public String randomCleanSize() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long memSize = memoryInfo.totalMem;
        // Total memory in bytes becomes megabytes, then a fifth of that: 4 GiB gives 4096 MB and a
        // bound of 819, so the label is a random value from "0MB" to "818MB".
        long rst = (memSize / 1024 / 1024) / 5;
        EasyFragmentLogger.logDetail("maxSize  %d", rst);
        // nextInt needs a positive bound, so total memory under 5 MB would leave rst at 0 and
        // throw IllegalArgumentException.
        int rdm = new Random().nextInt((int) rst);
        EasyFragmentLogger.logDetail("clear  %d", rdm);
        return rdm + "MB";
    }

}
