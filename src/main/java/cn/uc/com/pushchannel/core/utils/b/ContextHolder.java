/*
 * Holds the context given to setContext and lazily derives an application context from it, serving
 * the package name, application context and ApplicationInfo. Until setContext runs, each getter
 * reports through DebugAssert and returns "" or null.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ContextHolder {

    private static Context sourceContext;
    private static Context appContext;


    public static void setContext(Context context) {
        // A second call replaces the stored context after logging, but an appContext already
        // derived stays cached.
        if (null != sourceContext) {
            //log warning
            Log.i("ContextManager","sContext is existed");
        }

        sourceContext = context;
    }

    public static String getPackageName () {
        String packageName = "";

        if(sourceContext != null) {
            packageName =  sourceContext.getPackageName();
        } else if(appContext != null ) {
            packageName =  appContext.getPackageName();
        } else {
            DebugAssert.fail("initialize context first");
        }

        return packageName;
    }

    /**
     * Derived once: the source's application context, or the source itself when that is null;
     * while no source is set it stays null and the derivation is retried on the next call.
     */
    public static Context getApplicationContext() {
        if (null == appContext) {
            if (null != sourceContext) {
                appContext = sourceContext.getApplicationContext();
                if (null == sourceContext.getApplicationContext()) {
                    appContext = sourceContext;
                }
            }
        }

        DebugAssert.assertNotNull(appContext, "initialize context first");
        return appContext;
    }

    public static ApplicationInfo getApplicationInfo2 (int flags) {
        ApplicationInfo ai = null;
        if(sourceContext == null && appContext == null) {
            DebugAssert.fail("initialize context first");
        } else {
            try {
                // Prefers the source context; if the package is not found, the error is printed
                // and null is returned.
                Context ctx = sourceContext != null ? sourceContext : appContext;
                ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return ai;
    }

}
