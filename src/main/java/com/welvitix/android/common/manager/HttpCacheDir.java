/*
 * Creates the httpCache directory under the app cache and, only when the directory is newly made,
 * copies into it every file in the "preset" assets folder. An existing directory is returned as it
 * is.
 */
package com.welvitix.android.common.manager;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.welvitix.android.lib.util.AssetReader;

public class HttpCacheDir {

    /** 初始化磁盘缓存，将preset文件夹预设的资源复制到缓存目录 */
    public static File prepareHttpCache(Context context) {
        File dir = new File(context.getCacheDir(), "httpCache");
        if (!dir.exists()) {
            dir.mkdirs();
            try {
                String[] files = context.getResources().getAssets().list("preset");
                for (String f : files) {
                    InputStream presetIs = context.getResources().getAssets().open("preset/" + f);
                    File cacheFile = new File(dir, f);
                    if (!cacheFile.exists()) {
                        AssetReader.writeToFile(presetIs, cacheFile);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir;
    }
}
