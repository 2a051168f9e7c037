/*
 * Builds a channel files path under the app's private data directory and creates it, with any
 * missing parents, if it does not exist yet.
 */
package cn.uc.com.pushchannel.core.utils;

import android.content.Context;

import java.io.File;

public class ChannelDirectory {

    private static String directoryPath;

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        // For a dataDir of /data/data/pkg, the path becomes /data/data/pkg/push/channel/files/,
        // and ensureDirectory depends on this being set first.
        directoryPath = appContext.getApplicationInfo().dataDir + "/push/channel/files/";

        ensureDirectory();
    }

    private static boolean ensureDirectory() {
        File dir = new File(directoryPath);
        if(!dir.exists()) {
            return dir.mkdirs();
        }

        return true;
    }
}
