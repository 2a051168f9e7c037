/*
 * Forwards debug, info, warn and verbose messages to the platform log only while the debug
 * parameters report logging as enabled; otherwise the message is dropped. The enabled flag is
 * fetched on every call.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.util.Log;

import cn.uc.com.pushchannel.core.params.ParamsRegistry;

public class PushLog {

    private static boolean isEnabled() {
        return ParamsRegistry.getDebugParams().getEnabled();
    }

    public static void debug(String tag,String msg) {
        if(isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag,String msg) {
        if(isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag,String msg) {
        if(isEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static void verbose(String tag,String msg) {
        if(isEnabled()) {
            Log.v(tag, msg);
        }
    }
}
