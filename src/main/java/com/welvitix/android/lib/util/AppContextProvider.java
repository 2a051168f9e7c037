/*
 * Hands out the application Context returned by MainApplication.getContext() to code that has no
 * Context of its own.
 */
package com.welvitix.android.lib.util;

import android.content.Context;

import com.welvitix.android.app.MainApplication;

public class AppContextProvider {

    public static Context getContext() {
        return MainApplication.getContext();
    }
}
