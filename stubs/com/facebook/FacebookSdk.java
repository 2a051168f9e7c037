// Stands for the Facebook SDK's FacebookSdk (com.facebook), a sign-in service that cannot be had
// here: it is set up once at the app's start by FacebookInitProvider, as the SDK sets itself up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookException("The Facebook SDK has not been initialized.");
        }
        return applicationContext;
    }
}
