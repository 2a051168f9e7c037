/*
 * Static helpers that stream bytes through one 8 KB copy loop, into memory for asset text or into
 * files, and that check files and folders. Failures come back as null, false or 0, not as
 * exceptions.
 */
package com.welvitix.android.lib.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads bundled assets and does the small file chores around them.
 */
public class AssetReader {

    /**
     * The whole asset as UTF-8 text, or null when it cannot be read.
     */
    public static String readAsset(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // A missing asset makes open throw, which ends as null; try-with-resources closes the
        // stream either way.
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(is, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path);
    }

    /**
     * An existing file with some content.
     */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * 0 for a missing file.
     */
    public static long getFileSize(File file) {
        return exists(file) ? file.length() : 0;
    }

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the folder already exists or was made along with any missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Copies src over dst, creating dst's directory. False when src cannot be read or dst written.
     */
    public static boolean copyFile(String srcPath, String dstPath) {
        // A missing source throws FileNotFoundException, which is an IOException, so the result is
        // false; an existing dst is overwritten.
        try (InputStream in = new FileInputStream(srcPath)) {
            return writeToFile(in, new File(dstPath));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the stream to the file and closes the stream. False when it could not be written.
     */
    public static boolean writeToFile(InputStream in, File file) {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if it fails, opening the output throws and the
        // method returns false.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Declaring in as a resource closes the caller's stream even when writing fails.
        try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
            copy(is, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read may fill less than the buffer, so only n bytes are written. For example, 20000
        // bytes go as 8192, 8192 and 3616.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
