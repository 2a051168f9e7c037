/*
 * Builds the on-disk location for video cover images, in an app-named "ve" folder under the public
 * Movies directory, and writes a Bitmap there once per record id. getVideoDirectory creates any
 * missing folders as a side effect, so every path lookup also makes sure the directory exists.
 */
package com.welvitix.android.module.ve.release.internal.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.welvitix.R;
import com.welvitix.android.common.manager.BitmapLoader;
import com.welvitix.android.lib.util.AppContextProvider;

import java.io.File;

public class CoverFiles {

    /**
     * Read from the app context when the class is first loaded, so AppContextProvider must already
     * hold a context by then.
     */
    public static final String APP_NAME = AppContextProvider.getContext().getString(R.string.common_app_name);

    public static String getVideoDirectory() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!path.exists()) {
            path.mkdirs();
        }
        String root = path.toString() + File.separator + APP_NAME + File.separator + "ve";
        File root_f = new File(root);
        if (!root_f.exists()) {
            root_f.mkdirs();
        }
        return root;

    }

    public static String getCoverFilePath(String recordId) {
        // For example, recordId 42 gives <Movies>/<app name>/ve/cover42.png.
        return getVideoDirectory() + File.separator + "cover" + recordId + ".png";
    }

    public static File saveCover(String recordId, Bitmap bitmap) {
        return saveCover(recordId, bitmap, false);
    }

    /**
     * Returns null when bitmap is null or recordId is empty. An existing file is returned
     * untouched unless isForceRefresh is set, in which case it is deleted and written again.
     */
    public static File saveCover(String recordId, Bitmap bitmap, boolean isForceRefresh) {
        File coverFile = null;
        if (bitmap != null && !TextUtils.isEmpty(recordId)) {
            String coverPath = getCoverFilePath(recordId);
            File coverImagePath = new File(coverPath);
            if (coverImagePath.exists()) {
                if (isForceRefresh) {
                    coverImagePath.delete();
                } else {
                    return coverImagePath;
                }
            }
            BitmapLoader.saveToFile(bitmap, coverImagePath, false);
            coverFile = coverImagePath;
        }
        return coverFile;
    }

}
