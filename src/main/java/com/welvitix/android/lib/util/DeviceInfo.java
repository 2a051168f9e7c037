/*
 * Static helpers that read device, app, network and locale details and show or hide the soft
 * keyboard. The version code, version name and uid are kept in static fields after their first
 * lookup, and the uid is also saved through SharedPrefsUtil so it stays the same across runs.
 * getUserAgentInfo joins the version fields, the bid value from BidUtils, build details and screen
 * size into one string.
 */
package com.welvitix.android.lib.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfo {
    private static String[] pathEntries = null;
    /**
     * 0 means not read yet, so the lookup is repeated while it fails or while the version code is
     * 0.
     */
    private static int cachedVersionCode = 0 ;
    private static String cachedVersionName = null ;


    /**
     * On API 21 and up returns the first, most preferred entry of SUPPORTED_ABIS; on older APIs,
     * or if that read throws, falls back to Build.CPU_ABI.
     */
    public static String getCpuAbi() {
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                return Build.SUPPORTED_ABIS[0];
            }
        } catch (Throwable ignored) {}

        return Build.CPU_ABI;
    }

    public static String generateUid(Context c) {
        // Makes a fresh id on every call: "0000", a random UUID and the current time in
        // milliseconds, joined with no separator.
        String uid = "0000"+UUID.randomUUID().toString()+System.currentTimeMillis();
        SharedPrefsUtil.saveString("uid", uid);//设置uid
        return uid;
    }

    static String sUid = null;

    /**
     * Checks the in-memory value, then the saved one, and makes a new uid only when both are
     * empty.
     */
    public static String getUid(Context c) {
        if (!TextUtils.isEmpty(sUid)) {
            return sUid;
        }

        sUid = SharedPrefsUtil.getString4("uid");//获取uid
        if (TextUtils.isEmpty(sUid)) {
            sUid = generateUid(c);
        }
        return sUid;
    }

    public static String getImei(Context c) {
        String imei = null;
        return imei;
    }

    /**
     * Returns null when there is no WifiManager, no connection info, or an exception is thrown.
     */
    public static String getWifiMacAddress(Context c) {
        try {
            WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any exception, including one for a missing permission, is caught and leaves the empty
     * string; otherwise the subscriber id is returned as given.
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context c) {
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imsi;
    }

    /**
     * 获取包名
     * @param c
     * @return packageName
     */
    public static String getPackageName(Context c) {
        return c.getPackageName();
    }

    /**
     * 获取内部版本
     * @param c
     * @return versionCode
     */
    public static int getVersionCode(Context c) {
        if(cachedVersionCode != 0){
            return cachedVersionCode;
        }  else {
            try {
                PackageManager pm = c.getPackageManager() ;
                PackageInfo pi = pm.getPackageInfo(c.getPackageName(),PackageManager.GET_CONFIGURATIONS) ;
                // Stored only when the lookup succeeds; a failed lookup returns 0.
                cachedVersionCode = pi.versionCode ;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return cachedVersionCode;
        }
    }

    /**
     * 获取应用程序显示版本号
     * @param c
     * @return
     */
    public static String getVersionName(Context c) {
        // Only a successful lookup is cached; on failure null is returned and the next call tries
        // again.
        if(cachedVersionName != null){
            return cachedVersionName;
        }else {
            String versionName = null ;
            try {
                PackageManager pm = c.getPackageManager() ;
                PackageInfo pi = pm.getPackageInfo(c.getPackageName(),PackageManager.GET_CONFIGURATIONS) ;
                cachedVersionName = pi.versionName;
                versionName = cachedVersionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
        }
    }

    public static String getNetworkCountry(Context c) {
        return ((TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
    }

    /**
     * Uses the network's country code, or the default locale's country when that is null or empty.
     */
    public static String getCountryCode(Context c) {
        String country = getNetworkCountry(c);
        if(TextUtils.isEmpty(country)){
            return Locale.getDefault().getCountry();
        }
        return country;
    }

    /**
     * Looks for a file named su in each PATH directory; a PATH of "/sbin:/system/bin" checks
     * /sbin/su and then /system/bin/su, stopping at the first one found.
     */
    public static boolean isRooted() {
        String   pathDirectorys = System.getenv("PATH");
        String[] dirs = pathDirectorys.split("\\:");
        boolean rooted = false;
        for (int i = 0; i < dirs.length; i ++) {
            String path = dirs[i] + File.separator + "su";
            if (new File(path).exists()) {
                rooted = true;
                break;
            }
        }
        return rooted;
    }

    /**
     * A null view does nothing; HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
     * SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * On API 19 and up asks ActivityManager, keeping false if that method is missing; below that,
     * only devices under API 11 count as low-RAM.
     */
    public static boolean isLowRamDevice(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        boolean isLowRamDevice = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                isLowRamDevice = am.isLowRamDevice();
            } catch (NoSuchMethodError ignored) {
            }
        } else {
            isLowRamDevice = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
        }
        return isLowRamDevice;
    }

    /**
     * Joins the fixed app tag, version code, version name, bid value, model, OS release, SDK level
     * and screen size with slashes, in that order.
     */
    public static String getUserAgentInfo(){
        return "ANDROID/SampleApp" + "/"
                + DeviceInfo.getVersionCode(AppContextProvider.getContext())+ "/"
                + DeviceInfo.getVersionName(AppContextProvider.getContext())+ "/"
                + BidUtils.getBidValue()+ "/"
                + Build.MODEL + "/"
                + Build.VERSION.RELEASE + "/"
                + Build.VERSION.SDK_INT + "/"
                + ScreenUtil.getScreenSize(AppContextProvider.getContext());
    }

    /**
     * Builds a browser-style user agent from the OS release, default locale, model and build id;
     * the model and build id parts are left out when empty.
     */
    public static String getWebViewUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mozilla/5.0 (Linux; U; Android");
        sb.append(Build.VERSION.RELEASE);
        sb.append("; ");
        sb.append(Locale.getDefault().toString());
        final String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            sb.append("; ");
            sb.append(model);
        }
        final String buildId = Build.ID;
        if (!TextUtils.isEmpty(buildId)) {
            sb.append("; Build/");
            sb.append(buildId);
        }
        sb.append(") Mobile Safari/537.36");
        return sb.toString();
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the application context's content resolver.
     */
    public static String getAndroidId(){
        return Settings.Secure.getString(AppContextProvider.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
