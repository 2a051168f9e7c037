// Stand-in for the device-id SDK (com.deviceid.sdk): a random 24-character id made on first use and
// kept in the app's private preferences, so it stays the same until the app's data is cleared.
package com.deviceid.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class DeviceIdProvider {
    private static final String PREFS = "device_id_sdk";
    private static final String KEY = "device_id";

    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
