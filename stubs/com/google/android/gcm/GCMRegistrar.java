// Stand-in for the GCM client library's GCMRegistrar (com.google.android.gcm), which cannot be
// had: keeps the app's registration id and asks Google's push service (GCMServer here) to register.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {

    static final String PREFS = "com.google.android.gcm";
    static final String KEY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Whether a registration id is stored for this app.
     */
    public static boolean d(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Asks the services framework for a registration id for the given senders. The answer comes
     * back as a REGISTRATION broadcast to the app. Fails when the framework is not installed.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        try {
            context.getPackageManager().getPackageInfo(GCMServer.GSF_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new UnsupportedOperationException("Device does not have package " + GCMServer.GSF_PACKAGE);
        }
        GCMServer.register(context, senderIds);
    }

    static String getRegistrationId(Context context) {
        // Keeps the stored id across app updates, unlike the GCM library, which gives "" once the
        // app version changes.
        return prefs(context).getString(KEY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
