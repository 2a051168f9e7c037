/*
 * Copies bundled raw media into a raw folder under the app-named directory on the sdcard, so the
 * files can be used by path. The static block fixes the target paths once, mapping each resource
 * id to a file name. copyRawIfVersionChanged refreshes all the files after an app version change,
 * and getRawPathById copies a single missing file on demand. Both rely on copyRawFile for the
 * streaming.
 */
package com.welvitix.android.module.ve.helper;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.DeviceInfo;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.StorageUtil;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class RawResourceCopier {

    /**
     * This is read from resources at class load, so the application context must be available
     * before the class is first used.
     */
    private static final String appName = AppContextProvider.getContext().getString(R.string.common_app_name);

    private static final HashMap<Integer, String> rawPaths = new HashMap<>();

    static {
        // Each getRawFilePath call also creates the directory when the sdcard is available. The
        // paths built here are never recomputed, so a later change in sdcard availability is not
        // picked up.
        rawPaths.put(R.raw.opening, getRawFilePath("opening.mov"));
        rawPaths.put(R.raw.ending, getRawFilePath("ending.mp4"));
        rawPaths.put(R.raw.bg_music_1, getRawFilePath("bg_music_1.aac"));
        rawPaths.put(R.raw.bg_music_2, getRawFilePath("bg_music_2.aac"));
        rawPaths.put(R.raw.bg_music_3, getRawFilePath("bg_music_3.aac"));
        rawPaths.put(R.raw.effect_amazing, getRawFilePath("effect_amazing.mp4"));
    }

    public static String getRawDirectory() {
        String resultPath = "";
        boolean sdcardValid = StorageUtil.isSdcardAvailable();
        // Without an available sdcard the directory is "", so getRawFilePath yields a root-level
        // path such as "/opening.mov".
        if (sdcardValid) {
            resultPath = StorageUtil.getSdcardPath() + File.separator + appName + File.separator + "raw";
            AssetReader.createDir(resultPath);
        }
        return resultPath;
    }

    private static String getRawFilePath(String fileName) {
        String result = getRawDirectory() + File.separator + fileName;
        return result;
    }

    public static String getRawPathById(int rawId) {
        String filePath = rawPaths.get(rawId);
        // The path is returned whether or not the copy succeeded; the copy result is only logged.
        if (!AssetReader.isFileExists(filePath)) {
            boolean copyResult = copyRawFile(rawId, filePath);
            EasyFragmentLogger.debug("copyRawToSdcard=%b, rawId=%d, filePath=%s", copyResult, rawId, filePath);
        }
        return filePath;
    }

    public static void copyRawIfVersionChanged() {
        String key = "key_copy_raw_resource_tag";
        String tag = SharedPrefsUtil.getString4(key);
        String versionName = DeviceInfo.getVersionName(AppContextProvider.getContext());
        // A saved tag that differs from the current version forces every file to be copied again.
        // A matching tag copies only the missing files. The new version is saved whatever the copy
        // results, so a failed copy is retried only through the missing-file check.
        copyRawResources(!tag.equals(versionName));
        SharedPrefsUtil.saveString(key, DeviceInfo.getVersionName(AppContextProvider.getContext()));
    }

    private static void copyRawResources(boolean isVersionChanged) {
        for (Map.Entry<Integer, String> entry : rawPaths.entrySet()) {
            int rawId = entry.getKey();
            String filePath = entry.getValue();
            if (isVersionChanged || !AssetReader.isFileExists(filePath)) {
                boolean copyResult = copyRawFile(rawId, filePath);
                EasyFragmentLogger.debug("copyRawToSdcard=%b, rawId=%d, filePath=%s", copyResult, rawId, filePath);
            }
        }
    }

    private static boolean copyRawFile(int rawId, String filePath) {
        boolean result = false;
        try {
            InputStream in = AppContextProvider.getContext().getResources().openRawResource(rawId);
            // available() serves only as the expected total in the progress log.
            int fileSize = in.available();
            OutputStream fos = null;
            try {
                byte[] buffer = new byte[4096];
                long total = 0;
                int count = 0;
                fos = new FileOutputStream(filePath);
                // Copies in chunks of up to 4096 bytes. For example, a 10000-byte resource read in
                // full chunks logs totals of 4096, 8192 and 10000.
                while ((count = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                    total += count;
                    EasyFragmentLogger.debug("file copyRawToSdcard:" + total + " of " + fileSize);
                }
                fos.flush();
                // The result becomes true only after all data has been written and flushed.
                result = true;
            } catch (IOException e) {
                result = false;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Exception e) {
            // The outer catch covers a failing openRawResource and exceptions from close. A close
            // that throws after a good copy turns the result back to false.
            e.printStackTrace();
            result = false;
        }
        return result;
    }

}
