/*
 * Builds immutable screen-recording settings and decides where each recording is saved. The only
 * way to get a RecordConfig is createConfig, which runs the builder with its defaults. During
 * build the builder makes a time-stamped .mp4 path under a per-app "record" folder in the shared
 * Movies directory, then sets width and height from a preset resolution, swapped when the device
 * is in landscape. Whether audio is recorded is kept apart from the config, as a persisted boolean
 * preference.
 */
package com.welvitix.android.support.record;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.support.record.video.Resolution;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class RecordConfig {
    // 分辨率
    public final int width;
    public final int height;

    // 遍历最小边
    public final int minSide;
    // 遍历最大边
    public final int maxSide;
    // 帧数
    public final int frameRate;
    // I 帧间隔
    public final int iFrameInterval;
    // 编码
    public final String mimeType;
    // 文件路径
    public final String filePath;

    /**
     * Reads the stored "key_record_audio" flag; a device that never saved it records audio,
     * because the default is true.
     */
    public static boolean isAudioEnabled() {
        return SharedPrefsUtil.getBoolean4("key_record_audio", true);
    }

    public static void setAudioEnabled(boolean enabled) {
        SharedPrefsUtil.saveBoolean("key_record_audio", enabled);
    }

    /**
     * Copies every builder value into final fields, so a config cannot change after build.
     */
    private RecordConfig(RecordConfigBuilder builder) {
        this.width = builder.width;
        this.height = builder.height;

        this.minSide = builder.minSide;
        this.maxSide = builder.maxSide;

        this.frameRate = builder.frameRate;
        this.iFrameInterval = builder.iFrameInterval;
        this.mimeType = builder.mimeType;
        this.filePath = builder.filePath;
    }

    /**
     * No setter is called first, so the result always carries a generated path and the
     * orientation-dependent dimensions.
     */
    public static RecordConfig createConfig() {
        return new RecordConfigBuilder().build();
    }

    /**
     * The initial width and height of 640 and 360 never reach a config, because build always
     * replaces them from the resolution.
     */
    public static class RecordConfigBuilder {
        // 分辨率
        private int width = 640;
        private int height = 360;
        // 遍历最小边
        private int minSide = 400;
        // 遍历最大边
        private int maxSide = 1300;

        private int frameRate = 30;
        private int iFrameInterval = 1;
        private String mimeType = "video/avc";
        /**
         * A value set here is replaced during build, because generateFilePath runs
         * unconditionally.
         */
        private String filePath;
        private Resolution resolution = Resolution.RESOLUTION_540P;

        public RecordConfigBuilder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        /**
         * The file name has second precision, so two builds within the same second give the same
         * path. Each call also creates the output folders, because getOutputDir makes them.
         */
        private void generateFilePath() {
            File dir = new File(getOutputDir());
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String filename = sdf.format(calendar.getTime());
            String videoQuality = height + "*" + width;
            filePath = dir.getAbsolutePath() + File.separator + filename + ".mp4";
            EasyFragmentLogger.debug("fileName = %s", filePath);
            setFilePath(filePath);
        }

        /**
         * Orientation is read at build time. For a resolution of width W and height H, portrait
         * gives width W and height H, and landscape gives width H and height W.
         */
        public RecordConfig build() {
            generateFilePath();
            Context context = AppContextProvider.getContext();
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.height = resolution.width;
                this.width = resolution.height;

            } else {
                this.height = resolution.height;
                this.width = resolution.width;
            }
            return new RecordConfig(this);
        }
    }

    /**
     * Returns the Movies folder plus the app name plus "record", with no trailing separator. Each
     * level is created when missing, and the result of mkdirs is not checked.
     */
    public static String getOutputDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Context context = AppContextProvider.getContext();
        String appName = context.getString(R.string.common_app_name);
        String recordDir = dir + File.separator + appName
                + File.separator + "record";
        dir = new File(recordDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return recordDir;
    }
}
