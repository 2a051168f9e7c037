package com.welvitix.android.common.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory information utilities.
 */
public final class MemoryInfo {

    /**
     * Get device total RAM in bytes.
     */
    public static long getTotalMemory(Context context) {
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192 /* 8K */);
            // reads the line "MemTotal".
            // EG. "MemTotal:         406120 kB".
            String[] lineParts = reader.readLine().split("\\s+");
            // Reads only the first line, assuming it is MemTotal. Example: 406120 kB times 1024
            // gives 415866880 bytes.
            return Long.valueOf(lineParts[1]) * 1024; // multiply by 1024, returns bytes
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Returned when the file cannot be read.
        return 0;
    }
}
