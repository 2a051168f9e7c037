/*
 * Static helpers for the stat uploader: time formatting, hex digests, gzip, a persisted uuid and
 * last-upload time in SharedPreferences, and device facts such as CPU ABI, total memory, screen
 * size, network type, APN name, IMEI and MAC address. The cache-dir, screen, network and IMEI
 * getters read the static context, so setContext must run first, while the uuid and upload-time
 * helpers take their own Context. Display metrics and network info are looked up once and kept in
 * static fields until clearNetworkInfo drops the network. Failures are printed and turned into
 * empty strings, zero, null or defaults instead of being thrown.
 */
package com.uc.base.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class TinyWaUtil {
    private static final char[] HEX_DIGITS = {};
    private static Context context;
    /**
     * Filled lazily by initDisplayMetrics and then kept; stays null while context is null.
     */
    private static DisplayMetrics displayMetrics;
    /**
     * Once set it is reused until clearNetworkInfo, so later connectivity changes are not seen
     * before then.
     */
    private static NetworkInfo networkInfo;
    /**
     * Set only after the directory exists, so a failed attempt is retried on the next call.
     */
    private static String cacheDir;

    public static String getCurrentTimeString() {
        return formatTime(System.currentTimeMillis());
    }

    /**
     * Takes epoch milliseconds in the default time zone; callers holding seconds multiply by 1000,
     * as isUploadThrottled does. A new formatter per call avoids sharing SimpleDateFormat, which
     * is not thread-safe.
     */
    public static String formatTime(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(t));
    }

    /**
     * Encodes the string as UTF-8, digests it and returns the hex form; returns null when the
     * algorithm or charset is unavailable.
     */
    public static String digestHex(String str) {
        try {
            byte[] data = str.getBytes("utf-8");
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(data);
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] data) {
        // Sized for two characters per byte.
        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            appendHex(b, r);
        }
        return r.toString();
    }

    /**
     * Each byte yields two characters, high nibble first. Masking with 240 ignores sign extension:
     * byte 0xA5 is -91, -91 & 240 is 160, shifted right 4 is 10, and -91 & 15 is 5.
     */
    private static void appendHex(byte b, StringBuilder sb) {
        char c = HEX_DIGITS[(b & 240) >> 4];
        sb.append(c);
        sb.append(HEX_DIGITS[b & 15]);
    }

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Returns the app's data directory plus tiny_wa with a trailing separator, creating the
     * directory if needed. It returns null when creation fails or the package lookup throws, for
     * example while context is null, and tries again on the next call.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                String info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir + File.separator + "tiny_wa" + File.separator;
                File f = new File(info);
                if (f != null && !f.exists()) {
                    f.mkdir();
                }
                if (f != null && f.exists()) {
                    cacheDir = info;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (StatDebug.enabled) {
                    Log.e("TinyWaUtil", e.toString());
                }
            }
        }
        return cacheDir;
    }

    /**
     * Generates and saves a random UUID only when none is stored, so later calls return the same
     * value; apply() writes asynchronously. A null ctx gives the empty string, which uploadPayload
     * treats as failure.
     */
    public static String getOrCreateUuid(Context ctx) {
        String uuid = "";
        if (ctx == null) {
            return "";
        }
        SharedPreferences sp = ctx.getSharedPreferences("", 0);
        if (sp != null) {
            uuid = sp.getString("", "");
            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("", uuid);
                edit.apply();
            }
            return uuid;
        }
        return uuid;
    }

    /**
     * Returns null for null or empty input, otherwise the gzipped bytes of data in the platform
     * default charset.
     */
    public static byte[] gzipCompress(String data) {
        byte[] compressed = null;
        if (!TextUtils.isEmpty(data)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = null;

            try {
                gzipOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gzipOutputStream.write(data.getBytes());
                // Closing inside the try writes the gzip trailer before toByteArray is read; the
                // close in finally repeats it without effect.
                gzipOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    gzipOutputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
            compressed = byteArrayOutputStream.toByteArray();
        }
        return compressed;
    }

    /**
     * Reads the first line of the ro.product.cpu.abi property through getprop except on SDK 14 to
     * 16, then falls back to the lowercased os.arch property if the result is still empty. It
     * returns the empty string when both steps fail.
     */
    public static String getCpuAbi() {
        String result = "";
        if (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT > 16) {
            BufferedReader reader = null;
            try {
                java.lang.Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line = reader.readLine();
                if (line != null && line.contains("")) {
                    result = "";
                } else if (line != null && line.contains("armeabi-v7a")) {
                    result = "";
                }
            } catch (Throwable e2) {
                e2.printStackTrace();
                if (StatDebug.enabled) {
                    Log.e("TinyWaUtil", e2.toString());
                }
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(result)) {
            try {
                String arch = System.getProperty("os.arch").toLowerCase();
                if (arch != null && arch.contains("")) {
                    result = "";
                } else {
                    result = arch;
                }
            } catch (Throwable e6) {
                e6.printStackTrace();
                if (StatDebug.enabled) {
                    Log.e("TinyWaUtil", "", e6);
                }
            }
        }
        return result;
    }

    /**
     * Stores the current time in seconds, the unit getLastUploadTime returns; a null ctx records
     * nothing.
     */
    public static void recordUploadTime(Context ctx) {
        if (ctx != null) {
            SharedPreferences.Editor edit = ctx.getSharedPreferences("", 0).edit();
            edit.putLong("", System.currentTimeMillis() / 1000);
            edit.apply();
        }
    }

    /**
     * Parses the second piece of the first line of /proc/meminfo as a long; any read or parse
     * error leaves 0.
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;

        FileReader freader = null;
        long memSize = 0;
        try {
            freader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(freader);
            String line = reader.readLine();
            if (line != null) {
                String[] mems = line.split("");
                if (mems != null && mems.length > 1 && mems[1] != null) {
                    memSize = Long.parseLong(mems[1].trim());
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (StatDebug.enabled) {
                Log.e("TinyWaUtil", "", e2);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    freader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (StatDebug.enabled) {
                    Log.e("TinyWaUtil", "", e);
                }
            }
        }
        return memSize;
    }

    /**
     * Returns the stored seconds, -2 when nothing is stored, or the current second when ctx is
     * null.
     */
    public static long getLastUploadTime(Context ctx) {
        long lastTime = (long) -2;
        long currentTimeSec = System.currentTimeMillis() / 1000;
        return ctx != null ? ctx.getSharedPreferences("", 0).getLong("", lastTime) : currentTimeSec;
    }

    /**
     * Pixel width from the cached metrics, filled on first use; 0 while no context is set, and the
     * lookup is retried on later calls.
     */
    public static int getScreenWidth() {
        if (displayMetrics == null) {
            initDisplayMetrics();
        }
        if (displayMetrics != null) {
            return displayMetrics.widthPixels;
        }
        return 0;
    }

    public static int getScreenHeight() {
        if (displayMetrics == null) {
            initDisplayMetrics();
        }
        if (displayMetrics != null) {
            return displayMetrics.heightPixels;
        }
        return 0;
    }

    /**
     * Returns "-1" with no network and "5" for type 1; otherwise the mobile subtype picks the
     * code. Example: subtype 1 gives "2", 2 or 7 give "3", 4 or 11 give "1", 13, 18 or 19 give
     * "6", the other listed values give "4" and any unlisted one gives "0".
     */
    public static String getNetworkType() {
        String networkType = "-1";
        if (networkInfo == null) {
            initNetworkInfo();
        }
        if (networkInfo != null) {
            if (networkInfo.getType() == 1) {
                networkType = String.valueOf(5);
            } else {
                switch (networkInfo.getSubtype()) {
                    case 1:
                        networkType = String.valueOf(2);
                        break;
                    case 2:
                    case 7:
                        networkType = String.valueOf(3);
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        networkType = String.valueOf(4);
                        break;
                    case 4:
                    case 11:
                        networkType = String.valueOf(1);
                        break;
                    case 13:
                    case 18:
                    case 19:
                        networkType = String.valueOf(6);
                        break;
                    default:
                        networkType = String.valueOf(0);
                        break;
                }
            }
        }
        return networkType;
    }

    /**
     * Type 1 gives wifi. For type 0 the lowercased extra info, if any, goes through a chain of
     * contains checks in order, and the first match replaces it; any other type gives wifi. With
     * no network the result stays unknown.
     */
    public static String getApnName() {
        String apn_name = "unknown";
        if (networkInfo == null) {
            initNetworkInfo();
        }
        if (networkInfo != null) {
            int nType = networkInfo.getType();
            if (nType == 1) {
                apn_name = "wifi";
            } else {
                if (networkInfo.getExtraInfo() != null) {
                    apn_name = networkInfo.getExtraInfo().toLowerCase();
                }
                if (nType == 0) {
                    if (apn_name.contains("")) {
                        apn_name = "";
                    } else if (apn_name.contains("cmnet")) {
                        apn_name = "cmnet";
                    } else if (apn_name.contains("uniwap")) {
                        apn_name = "uniwap";
                    } else if (apn_name.contains("uninet")) {
                        apn_name = "uninet";
                    } else if (apn_name.contains("")) {
                        apn_name = "";
                    } else if (apn_name.contains("")) {
                        apn_name = "";
                    } else if (apn_name.contains("ctwap")) {
                        apn_name = "ctwap";
                    } else if (apn_name.contains("ctnet")) {
                        apn_name = "ctnet";
                    }
                } else {
                    apn_name = "wifi";
                }
            }
        }
        return apn_name;
    }

    /**
     * Drops the cached network so the next network getter queries ConnectivityManager again.
     */
    public static void clearNetworkInfo() {
        networkInfo = null;
    }

    /**
     * Returns the device id from TelephonyManager as it comes, or the empty string when context is
     * null or the call throws, such as a SecurityException without the phone-state permission.
     */
    public static String getImei() {
        if (context != null) {
            try {
                return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                if (!StatDebug.enabled) {
                    return "";
                }
                Log.e("TinyWaUtil", e.toString());
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Reads the Wi-Fi interface name from the wifi.interface system property, default wlan0, by
     * reflection on android.os.SystemProperties. It then walks the interfaces for one with that
     * name and a non-empty hardware address, formats each byte and drops the last character. It
     * returns the empty string when there are no interfaces, and null when none matches or
     * anything throws.
     */
    public static String getMacAddress() {
        String macAddress;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                macAddress = "";
            } else {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                String interfaceName = systemProperties != null ? (String) systemProperties.getMethod("get", String.class, String.class).invoke(null, "wifi.interface", "wlan0") : null;
                while (true) {
                    if (networkInterfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = networkInterfaces.nextElement();
                        byte[] macBytes = networkInterface.getHardwareAddress();
                        if (macBytes != null) {
                            // A match whose formatted text is empty does not stop the loop; later
                            // interfaces are still checked.
                            if (macBytes.length != 0 && interfaceName.equalsIgnoreCase(networkInterface.getName())) {
                                StringBuilder res1 = new StringBuilder();
                                for (byte b : macBytes) {
                                    res1.append(String.format("", Byte.valueOf(b)));
                                }
                                if (res1.length() > 0) {
                                    res1.deleteCharAt(res1.length() - 1);
                                }
                                macAddress = res1.toString();
                                if (StatDebug.enabled) {
                                    Log.d("TinyWaUtil", "interfaceName ---> " + networkInterface.getName() + " mac --->" + macAddress);
                                }
                                if (!TextUtils.isEmpty(macAddress)) {
                                    break;
                                }
                            }
                        }
                    } else {
                        macAddress = null;
                        break;
                    }
                }
            }
            return macAddress;
        } catch (Exception e) {
            e.printStackTrace();
            if (!StatDebug.enabled) {
                return null;
            }
            Log.e("TinyWaUtil", "", e);
            return null;
        }
    }

    /**
     * Does nothing without a context, so the screen getters keep returning 0 and retry on each
     * call.
     */
    private static void initDisplayMetrics() {
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    /**
     * Prefers the active network, otherwise the first connected entry of getAllNetworkInfo. It
     * leaves networkInfo null when nothing is connected, so later getters try again.
     */
    private static void initNetworkInfo() {
        if (context != null) {
            ConnectivityManager cMgr = (ConnectivityManager) context.getSystemService("connectivity");
            if (cMgr != null) {
                networkInfo = cMgr.getActiveNetworkInfo();
                if (networkInfo == null) {
                    NetworkInfo[] netInfos = cMgr.getAllNetworkInfo();
                    if (netInfos != null) {
                        int length = netInfos.length;
                        int i = 0;
                        while (i < length) {
                            NetworkInfo info = netInfos[i];
                            if (info == null || !info.isConnected()) {
                                i++;
                            } else {
                                networkInfo = info;
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
