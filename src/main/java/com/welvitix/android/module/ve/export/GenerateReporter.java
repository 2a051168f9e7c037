/*
 * Reports the start and end of video generation as tracking events. reportStart stores the start
 * time in a static field, and the error, cancel and success reports use it to compute spend_time,
 * so reportStart has to run first. Each end report also adds the stat params built from the
 * preview.
 */
package com.welvitix.android.module.ve.export;

import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.ve.helper.VideoStatParams;
import com.welvitix.android.module.ve.pojo.VideoPreview;

import java.util.HashMap;
import java.util.Map;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 视频合成上报
 */
public class GenerateReporter {

    /**
     * Shared by all calls. It is zero before reportStart runs, so spend_time would then equal the
     * current epoch time.
     */
    private static long startTime = 0L;

    public static void reportError(final VideoPreview preview) {
        final HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("spend_time", System.currentTimeMillis() - startTime);
        reportMap.put("end_time", System.currentTimeMillis());
        reportMap.put("state", "fail");
        // The stat params are added after the fixed keys, so a stat param with the same name would
        // replace a fixed value.
        reportMap.putAll(VideoStatParams.buildStatParams(preview));
        ViewTracker.trackSubCategoryEvent("generate_error", reportMap);
    }

    public static void reportCancel(final VideoPreview preview) {
        final HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("spend_time", System.currentTimeMillis() - startTime);
        reportMap.put("end_time", System.currentTimeMillis());
        // A cancel is recorded with state fail as well; only the event name generate_cancel tells
        // it apart from an error.
        reportMap.put("state", "fail");
        reportMap.putAll(VideoStatParams.buildStatParams(preview));
        ViewTracker.trackSubCategoryEvent("generate_cancel", reportMap);
    }

    public static void reportStart() {
        final HashMap<String, Object> reportMap = new HashMap<>();
        startTime = System.currentTimeMillis();
        reportMap.put("start_time", startTime);
        ViewTracker.trackSubCategoryEvent("generate_start", reportMap);
    }


    public static void reportSuccess(final VideoPreview preview) {
        EasyFragmentLogger.debug("spendTime = %d", (System.currentTimeMillis() - startTime));
        final HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("state", "success");
        reportMap.put("end_time", System.currentTimeMillis());
        reportMap.put("spend_time", System.currentTimeMillis() - startTime);
        reportMap.putAll(VideoStatParams.buildStatParams(preview));
        // This is put after the stat params, so this sub-category value always wins.
        reportMap.put("ac_sub_ct", "video_edit_generate");
        ViewTracker.trackClick("generate_next", reportMap);
    }


}
