// Stand-in for the file-log SDK's stat monitor (com.uc.base.filelog.MonitorStats), used only while
// StatDebug is on: counts events seen, saved to files and read back for upload, and appends each
// successful upload's counters to a log file in the app's files directory.
package com.uc.base.filelog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MonitorStats {
    private static File logFile;
    private static int eventCount;
    private static int saveCount;
    private static int getCount;

    public static synchronized void init(Context context) {
        logFile = new File(context.getFilesDir(), "stat_monitor.log");
    }

    public static synchronized void recordEvent() {
        eventCount++;
    }

    /** Adds the events in a saved cache: each value is how often that event was merged. */
    public static synchronized void recordSaveCount(HashMap cache) {
        for (Object count : cache.values()) {
            saveCount += count instanceof Integer ? (Integer) count : 1;
        }
    }

    /** Adds the events read back for upload: one per line of each file's content. */
    public static synchronized void recordGetCount(List data) {
        for (Object content : data) {
            for (String line : String.valueOf(content).split("\n")) {
                if (line.length() > 0) {
                    getCount++;
                }
            }
        }
    }

    public static synchronized int getEventCount() {
        return eventCount;
    }

    public static synchronized int getSaveCount() {
        return saveCount;
    }

    public static synchronized int getGetCount() {
        return getCount;
    }

    public static synchronized void recordUploadSuccess(String counters) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(System.currentTimeMillis() + " " + counters + "\n");
        } catch (IOException ignored) {
        }
    }

    /** Starts counting again after an upload; the events still cached count as seen. */
    public static synchronized void resetCounters(int cached) {
        eventCount = cached;
        saveCount = 0;
        getCount = 0;
    }
}
