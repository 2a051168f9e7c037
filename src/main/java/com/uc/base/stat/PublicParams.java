/*
 * Builds the common key=value fields attached to log lines from static, lazily cached device and
 * app data. buildParam looks up a field name in getValue and appends a trailing backtick. Values
 * that need system calls are fetched once and kept in static fields, with an empty string or -2
 * meaning "not read yet". reset drops only the network and location values so they are read again;
 * permissions, memory, CPU and MAC stay cached. setContext must run before any field that uses the
 * context is requested.
 */
package com.uc.base.stat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

/**
 * 公用参数管理器，主要是得到一些静态的公用参数的信息
 */

public class PublicParams {
    private static Context context;
    private static String ltValue;
    private static String sdkVersion;

    private static PackageInfo packageInfo;

    private static String mac;

    private static String cpu;

    private static String accessPoint;

    private static String accessPointName;

    private static long totalMemory = -2;

    /**
     * Permission sentinels: -2 means unchecked and 0 means granted. Once checked, the result is
     * kept for the life of the process.
     */
    private static int phonePermission = -2;

    private static int coarsePermission = -2;

    private static int finePermission = -2;

    /**
     * Location uses -2 as unset, and a value of zero or below counts as having no fix.
     */
    private static double longitude = -2;

    private static double latitude = -2;

    public static String buildParam(String param){
        // For example, buildParam("fr") returns "fr=android`". An unknown name such as "xyz"
        // returns "xyz=`" because getValue falls back to an empty string.
        return param + "=" + getValue(param) + "`";
    }

    /**
     * 重置网络及位置数据
     */
    public static void reset(){
        PublicParams.accessPoint = "";
        PublicParams.accessPointName = "";
        longitude = -2;
        latitude = -2;
        TinyWaUtil.clearNetworkInfo();
    }

    public static void setContext(Context context) {
        PublicParams.context = context;
    }

    private static String getAppVersion(){

        // packageInfo is cached after the first good lookup. On failure the empty string is
        // returned, and the next call tries again.
        if(packageInfo != null){
            return packageInfo.versionName;
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if(StatDebug.enabled) {
                Log.e("TinyWaPublicParamManage", "", e);
            }
        }
        return "";
    }

    public static void setSdkVersion(String sdkVersion) {
        PublicParams.sdkVersion = sdkVersion;
    }

    private static String getCpu(){
        // The value is cached only once it is non-empty, so an empty result is fetched again on
        // the next call.
        if(!TextUtils.isEmpty(cpu)) return cpu;
        cpu = TinyWaUtil.getCpuAbi();

        return cpu;
    }

    public static void setLtValue(String ltValue) {
        PublicParams.ltValue = ltValue;
    }

    private static long getTotalMemory() {
        // -2 is the unread sentinel, and the first call stores whatever TinyWaUtil returns.
        if(totalMemory == -2) {
            totalMemory = TinyWaUtil.getTotalMemory();
        }
        return totalMemory;
    }

    /**
     * This is a chain of exact string matches. An unmatched name leaves the value null, which the
     * check at the end turns into an empty string.
     */
    private static String getValue(String param){
        String paramValue = null;
        if (param.equals("lt")) {
            paramValue = PublicParams.ltValue;
        }else if (param.equals("ct")) {
            paramValue = "rism";
        } else if(param.equals("ev_ct")) {
            paramValue = "rism";
        } else if (param.equals("utdid")) {
            paramValue = com.ta.utdid2.c.c_2.a(context);
        } else if (param.equals("sdk_ver")){
            paramValue = PublicParams.sdkVersion;
        } else if (param.equals("prd")){
            paramValue = context.getPackageName();
        } else if (param.equals("prd_ver")) {
            paramValue = getAppVersion();
        } else if (param.equals("rom")) {
            if(Build.VERSION.RELEASE != null) {
                paramValue = Build.VERSION.RELEASE;
            }else{
                paramValue = "";
            }
        } else if (param.equals("asdk")) {
            paramValue = String.valueOf(Build.VERSION.SDK_INT);
        } else if (param.equals("cpu")) {
            paramValue = getCpu();
        } else if (param.equals("mac")) {
            paramValue = getMac();
        } else if (param.equals("width")) {
            paramValue = String.valueOf(TinyWaUtil.getScreenWidth());
        } else if (param.equals("height")) {
            paramValue = String.valueOf(TinyWaUtil.getScreenHeight());
        } else if (param.equals("wh")) {
            paramValue = TinyWaUtil.getScreenWidth() + "x" + TinyWaUtil.getScreenHeight();
        } else if (param.equals("ml")) {
            paramValue = Build.MODEL;
        } else if (param.equals("bd")) {
            paramValue = Build.BRAND;
        } else if (param.equals("fr")) {
            paramValue = "android";
        } else if (param.equals("tmem")) {
            paramValue = String.valueOf(getTotalMemory());
        } else if (param.equals("ap")) {
            paramValue = getAccessPoint();
        } else if (param.equals("apn")) {
            paramValue = getAccessPointName();
        } else if (param.equals("imei")) {
            paramValue = getImei();
        } else if (param.equals("loc")) {
            paramValue = getLocation();
        }

        // Null or empty values become "", so buildParam never writes null.
        if (TextUtils.isEmpty(paramValue)) {
            paramValue = "";
        }

        return paramValue;
    }

    private static String getAccessPoint(){
        // This is read again whenever it is empty, including after reset clears it.
        if(TextUtils.isEmpty(PublicParams.accessPoint)){
            PublicParams.accessPoint = TinyWaUtil.getNetworkType();
        }
        return PublicParams.accessPoint;
    }

    private static String getAccessPointName(){
        if(TextUtils.isEmpty(PublicParams.accessPointName)){
            PublicParams.accessPointName = TinyWaUtil.getApnName();
        }
        return PublicParams.accessPointName;
    }

    private static String getMac(){
        if(TextUtils.isEmpty(PublicParams.mac)){
            PublicParams.mac = TinyWaUtil.getMacAddress();
        }
        return PublicParams.mac;
    }

    @SuppressLint("NewApi")
    private static String getImei(){
        if(phonePermission == -2){
            // Below API 23, unless the build codename is MNC, the permission is treated as granted
            // without asking the system.
            if (Build.VERSION.SDK_INT < 23 && !"MNC".equals(Build.VERSION.CODENAME)) {
                phonePermission = 0;
            } else {
                phonePermission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            }
        }
        // Without the permission the field is empty, and the IMEI is not read.
        return phonePermission == 0 ? TinyWaUtil.getImei() : "";
    }

    @SuppressLint("NewApi")
    private static String getLocation(){
        String result = "";
        // A cached fix is reused only when both coordinates are positive. For example, longitude
        // 120.5 and latitude 30.25 give "120.5|30.25".
        if(longitude > 0 && latitude > 0) {
            result = longitude + "|" + latitude;
        }else {
            // Both permissions are checked together the first time, and the results are kept for
            // later calls.
            if (finePermission == -2 || coarsePermission == -2) {
                if (Build.VERSION.SDK_INT < 23 && !"MNC".equals(Build.VERSION.CODENAME)) {
                    finePermission = coarsePermission = 0;
                } else {
                    finePermission = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    coarsePermission = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }
            // Either fine or coarse permission is enough. Enabled providers are tried in the order
            // returned, and the first non-null last known location wins.
            if (finePermission == 0 || coarsePermission == 0) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getProviders(true);
                if (providers != null && !providers.isEmpty()) {
                    for (String provider : providers) {
                        Location location = locationManager.getLastKnownLocation(provider);
                        if (location != null) {
                            longitude = location.getLongitude();
                            latitude = location.getLatitude();
                            break;
                        }
                    }
                }
            }

            // If no provider had a location, or either coordinate is zero or negative, the field
            // stays empty.
            if (longitude > 0 && latitude > 0) {
                result = longitude + "|" + latitude;
            }
        }

        return result;
    }
}
