// Stand-in for the GCM client library's GCMBroadcastReceiver (com.google.android.gcm), which
// cannot be had: hands GCM broadcasts on to the app's intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    private static String serviceClassName;

    /**
     * Names the service, in the app's package, that gets the broadcasts.
     */
    public static void a(String className) {
        serviceClassName = className;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = serviceClassName != null ? serviceClassName
                : context.getPackageName() + ".GCMIntentService";
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), className);
        // Starts the service with no wake lock, unlike the GCM library, which acquires one first.
        context.startService(service);
    }
}
