// Stand-in for the UTDID SDK's phone-identity helper (com.ta.utdid2.a.a.d_2): IMEI and IMSI from
// TelephonyManager, "" where the permission or the platform refuses them.
package com.ta.utdid2.a.a;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class d_2 {
    public static String a(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            return tm == null ? "" : nonNull(tm.getDeviceId());
        } catch (Throwable ex) {
            return "";
        }
    }

    public static String b(Context context) {
        TelephonyManager tm = telephony(context);
        try {
            return tm == null ? "" : nonNull(tm.getSubscriberId());
        } catch (Throwable ex) {
            return "";
        }
    }

    private static TelephonyManager telephony(Context context) {
        if (context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
