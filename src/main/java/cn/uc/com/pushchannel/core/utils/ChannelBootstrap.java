/*
 * Wires the application context into the process-wide helpers in a fixed order: the context
 * holder, the channel process holder, package lookups, and then the channel files directory.
 */
package cn.uc.com.pushchannel.core.utils;

import android.content.Context;

import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PackageUtils;
import cn.uc.com.pushchannel.core.utils.ipc.ChannelProcessHolder;

public class ChannelBootstrap {

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();

        ContextHolder.setContext(appContext);

        ChannelProcessHolder.getInstance().initialize(appContext);

        PackageUtils.init(appContext);

        ChannelDirectory.init(appContext);
    }
}
