/*
 * Classifies the running process as main, channel or unknown. It compares the process name with
 * the package name and with a channel suffix read from the manifest meta-data key
 * channel_proc_name. The process name is resolved once through findProcessName and then cached.
 * Both lookups depend on ContextHolder having been given a context.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtils {
    public static final int PROCESS_TYPE_MAIN = 1;
    public static final int PROCESS_TYPE_CHANNEL = 2;

    public static final int PROCESS_TYPE_UNKNOWN = 4;

    /**
     * Read lazily from meta-data; it stays null when the key or the meta-data is absent, and a
     * null value is reloaded on each call.
     */
    private static String channelProcName;

    /**
     * Volatile, so a name cached by one thread is visible to other threads.
     */
    private static volatile String currentProcessName;

    private static void loadChannelProcName() {
        if(channelProcName == null) {
            ApplicationInfo info = ContextHolder.getApplicationInfo2(PackageManager.GET_META_DATA);
            if(info != null && info.metaData != null && info.metaData != null) {
                channelProcName = info.metaData.getString("channel_proc_name");
            }
        }
    }

    public static int getProcessType() {
        loadChannelProcName();
        int type = PROCESS_TYPE_UNKNOWN;
        String processName = getCurrentProcessName();

        // Main requires an exact match with the package name, such as "com.example.app";
        // "com.example.app:push" counts as channel when channel_proc_name is ":push", because only
        // the suffix is compared.
        if(ContextHolder.getPackageName().equals(processName)) {
            type = PROCESS_TYPE_MAIN;
        } else if(!TextUtils.isEmpty(processName) && processName.endsWith(channelProcName)) {
            type = PROCESS_TYPE_CHANNEL;
        }


        return type;
    }

    public static String getCurrentProcessName () {
        // An empty cached name is treated as unset, so a lookup that found nothing is retried on
        // the next call.
        if(TextUtils.isEmpty(currentProcessName)) {
            Context context = ContextHolder.getApplicationContext();
            int myPid = android.os.Process.myPid();
            currentProcessName = findProcessName(context, myPid);
        }

        return currentProcessName;
    }

    /**
     * First tries the ActivityManager list. Then it reads /proc/<pid>/cmdline, then falls back to
     * the application's processName or package name. It returns null if none of these yields a
     * name.
     */
    private static String findProcessName(Context context, int pid){
        String procName = null;

        ActivityManager am =  ( ActivityManager )context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and the loop condition allows for that.
        for(int i=0; procInfos != null && i<procInfos.size(); i++){
            ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
            if(procInfo != null && procInfo.pid == pid){
                procName = procInfo.processName;
                break;
            }
        }

        if(TextUtils.isEmpty(procName)){
            BufferedReader cmdlineReader = null;
            try {
                cmdlineReader = new BufferedReader(new InputStreamReader(
                        new FileInputStream("/proc/" + pid + "/cmdline"), "iso-8859-1"));
                // ISO-8859-1 maps each byte to one char, and trim strips the trailing NUL, so
                // "com.example.app:push\0" becomes "com.example.app:push".
                procName = cmdlineReader.readLine().trim();
            } catch (Throwable t) {
            } finally {
                try {
                    if (cmdlineReader != null) {
                        cmdlineReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(TextUtils.isEmpty(procName)){
            ApplicationInfo appInfo = context.getApplicationInfo();
            if(appInfo != null){
                if(TextUtils.isEmpty(appInfo.processName)){
                    procName = context.getPackageName();
                }else{
                    procName = appInfo.processName;
                }
            }
        }

        return procName;
    }
}
