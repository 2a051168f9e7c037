/*
 * A process-wide file cache. get, put and remove each map a key to a file through fileFor and hold
 * the instance lock, so they never interleave. Reads refresh a file's modified time. Writes go
 * through a temporary file, and then trimToSize deletes files by that time, oldest first.
 */
package com.welvitix.cache;

import com.welvitix.android.lib.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files keyed by the MD5 of a string key in one directory. Once the files together pass the
 * size limit, the least recently used ones are deleted until they fit again.
 */
public class DiskCache {

    private static DiskCache instance;

    private File directory;
    private long maxSize;

    public static DiskCache getInstance() {
        if (instance == null) {
            synchronized (DiskCache.class) {
                if (instance == null) {
                    instance = new DiskCache();
                }
            }
        }
        return instance;
    }

    /**
     * Until this runs the cache holds nothing: reads miss and writes are dropped.
     */
    public synchronized void init(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        directory.mkdirs();
    }

    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized to the whole file; a stream that ends early returns null rather
            // than a partial value.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    return null;
                }
                read += n;
            }
            // Touching the time on every read is what makes trimToSize delete the least recently
            // read files first.
            file.setLastModified(System.currentTimeMillis());
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, byte[] value) {
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        // Writing beside the target and then renaming means a failed write leaves the old value in
        // place rather than a cut-off file.
        File tmp = new File(directory, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(value);
        } catch (IOException e) {
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            return;
        }
        trimToSize();
    }

    public synchronized void remove(String key) {
        File file = fileFor(key);
        if (file != null) {
            file.delete();
        }
    }

    private File fileFor(String key) {
        if (directory == null) {
            return null;
        }
        // With no directory yet, the null return makes every caller do nothing; otherwise the file
        // name is Md5Util.md5 of the key's bytes in the platform default charset.
        return new File(directory, Md5Util.md5(key.getBytes()));
    }

    private void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= maxSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // With a limit of 100 and files of 60, 50 and 30 bytes, oldest first, the total of 140
        // drops to 80 after one delete and the loop stops. The file just written is the newest,
        // but a value larger than the whole limit is deleted too.
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }
}
