/*
 * Reports the total and free bytes of a filesystem through StatFs, using the int getters below API
 * 18 and the long ones from API 18 on. Also gives the external storage state and path and picks a
 * cache directory.
 */
package com.welvitix.android.lib.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

@SuppressWarnings("deprecation")
public class StorageUtil {

    public static class SpaceInfo {
        public long totalBytes = 0;
        public long freeBytes = 0;
    }

    public static SpaceInfo getDataSpace() {
        return getSpaceInfo(Environment.getDataDirectory());
    }

    /**
     * Returns null for a null dir or when StatFs cannot be created for its path. Sizes are block
     * counts times block size: 1,000 blocks of 4,096 bytes give 4,096,000 total bytes.
     */
    public static SpaceInfo getSpaceInfo(File dir) {
        SpaceInfo spaceInfo = null;
        if (dir != null) {
            final StatFs statFs;
            try {
                statFs = new StatFs(dir.getPath());
            } catch (Exception e) {
                return null;
            }
            long available = availableBlocks(statFs);
            long count = blockCount(statFs);
            long size = blockSize(statFs);
            spaceInfo = new SpaceInfo();
            spaceInfo.totalBytes = (count * size);
            spaceInfo.freeBytes = (available * size);
            // Free space is capped at the total, so freeBytes never exceeds totalBytes.
            if (spaceInfo.totalBytes <  spaceInfo.freeBytes) {
                spaceInfo.freeBytes = spaceInfo.totalBytes;
            }
        }
        return spaceInfo;
    }

    private static long availableBlocks(StatFs statFs) {
        assert statFs != null;
        return Build.VERSION.SDK_INT < 18 ? statFs.getAvailableBlocks() :
                statFs.getAvailableBlocksLong();
    }

    private static long blockCount(StatFs statFs) {
        assert statFs != null;
        return Build.VERSION.SDK_INT < 18 ? statFs.getBlockCount() : statFs.getBlockCountLong();
    }

    private static long blockSize(StatFs statFs) {
        assert statFs != null;
        return Build.VERSION.SDK_INT < 18 ? statFs.getBlockSize() : statFs.getBlockSizeLong();
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The app's cache directory on the sdcard when one is mounted, else the internal one.
     */
    public static File getCacheDir(Context context) {
        // A null external directory, not only an unmounted card, also falls back to the internal
        // cache directory.
        File dir = isSdcardAvailable() ? context.getExternalCacheDir() : null;
        return dir != null ? dir : context.getCacheDir();
    }
}
