/*
 * Tracks which app process the code runs in through static flags, and finds the current process
 * name. classifyProcess sets the flags from a process name, and the check methods throw unchecked
 * exceptions when their flag is not set, so classification must happen before any check. Names
 * come from /proc/self/cmdline first, then from the running-process list, then from the
 * application info. getProcessInfo also reports which of these three sources answered.
 */
package com.welvitix.android.common.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceType {

    /**
     * Every flag starts false and stays false until classifyProcess or enterChannelProcess runs in
     * this process.
     */
    private static boolean mainProcessFlag = false;
    private static boolean channelProcessFlag = false;
    private static boolean tProcessFlag = false;
    public static String tProcessSuffix = ":TProcess";

    public static String colonSeparator = ":";

    /**
     * Checks ":channel" first; a name without a colon is the main process. Flags are only set,
     * never cleared, so repeated calls can set several. Example: "com.welvitix" is main,
     * "com.welvitix:channel" is channel.
     */
    public static void classifyProcess(String process) {
        if (process.contains(":channel")) {
            channelProcessFlag = true;
        } else if (!process.contains(colonSeparator)) {
            mainProcessFlag = true;
        } else if (process.contains(tProcessSuffix)) {
            tProcessFlag = true;
        }

    }

    public static boolean isMainProcess() {
        return mainProcessFlag;
    }

    public static boolean isChannelProcess() {
        return channelProcessFlag;
    }

    public static String getProcessName(Context context) {
        // Read the process name from "/proc/self/cmdline" first.
        File cmdline = new File("/proc/self/cmdline");
        if (cmdline.exists() && !cmdline.isDirectory()) {
            BufferedReader reader=null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
                // readLine returns the NUL-separated content up to a newline or the end of the
                // file. trim strips characters up to U+0020, so trailing NUL padding after the
                // name is removed.
                String processName = reader.readLine();
                if (!TextUtils.isEmpty(processName)) {
                    return processName.trim();
                }
            } catch (Exception e) {
                // A failed read falls through to the next lookup instead of propagating.
                e.printStackTrace();
            }finally {
                if(reader!=null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Second source, reached when the file is absent, empty or unreadable: the entry in the
        // running-process list whose pid matches this process.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
                if (processInfos != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                        if (appProcess.pid == android.os.Process.myPid()) return appProcess.processName.trim();
                    }
                }
            }
        }

        // Last resort. It returns the application's declared process name, untrimmed, and that
        // names the default process, not necessarily this one.
        String processName = context.getApplicationInfo().processName;

        return processName;
    }

    public static Map<String, String> getProcessInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        // Read the process name from "/proc/self/cmdline" first.
        File cmdline = new File("/proc/self/cmdline");
        if (cmdline.exists() && !cmdline.isDirectory()) {
            BufferedReader reader=null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline)));
                String processName = reader.readLine();
                if (!TextUtils.isEmpty(processName)) {
                    // Mode "1" marks the cmdline source. "2" and "3" below mark the
                    // running-process list and the application info, in the same order
                    // getProcessName tries them.
                    info.put("mode", "1");
                    info.put("name", processName.trim());
                    return info;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if(reader!=null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
                if (processInfos != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                        if (appProcess.pid == android.os.Process.myPid()) {
                            info.put("mode", "2");
                            info.put("name", appProcess.processName.trim());
                            return info;
                        }
                    }
                }
            }
        }

        info.put("mode", "3");
        info.put("name", context.getApplicationInfo().processName);

        return info;
    }


    /**
     * Forces channel classification and clears the other flags, so afterwards only
     * isChannelProcess returns true.
     */
    public static void enterChannelProcess() {
        channelProcessFlag = true;
        mainProcessFlag = false;
        tProcessFlag = false;
    }

    public static void requireChannelProcess() {
        if (!channelProcessFlag) throw new RuntimeException("Must run in Channel Process");
    }

    /**
     * Throws an unchecked exception when not marked as the main process.
     */
    public static void checkMainProcess() {
        if (!mainProcessFlag) throw new RuntimeException("Must run in Main Process");
    }
}
