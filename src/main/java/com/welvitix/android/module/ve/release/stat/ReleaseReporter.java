/*
 * Sends analytics events for the steps of a video release, always under the "release"
 * sub-category. The four reportState overloads differ only in whether they add error_reason and
 * part_id next to state and retry_num. Each overload then merges the fields that buildParams pulls
 * from the release info. These cover ids, timings, package name, main colour, and the video file's
 * duration, size and md5.
 */
package com.welvitix.android.module.ve.release.stat;

import analytics.Analytics;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.ve.release.internal.pojo.VideoFileInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseDescInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseResultInfo;

import java.util.HashMap;

public class ReleaseReporter {

    public static void reportState(VideoReleaseInfo requestData, int state, int retryNum) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("state", state);
        params.put("retry_num", retryNum);
        // buildParams uses none of the keys set above, so merging its map last overrides nothing.
        params.putAll(ReleaseReporter.buildParams(requestData));

        ViewTracker.trackSubCategoryEvent("release", params);
    }

    public static void reportState(VideoReleaseInfo requestData, int state, String error_reason, int retryNum) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("state", state);
        params.put("retry_num", retryNum);
        params.put("error_reason", error_reason);
        params.putAll(ReleaseReporter.buildParams(requestData));

        ViewTracker.trackSubCategoryEvent("release", params);
    }

    public static void reportState(VideoReleaseInfo requestData, int state, int retryNum, long partId) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("state", state);
        params.put("retry_num", retryNum);
        params.put("part_id", partId);
        params.putAll(ReleaseReporter.buildParams(requestData));

        ViewTracker.trackSubCategoryEvent("release", params);
    }

    public static void reportState(VideoReleaseInfo requestData, int state, String error_reason, int retryNum, long partId) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("state", state);
        params.put("retry_num", retryNum);
        params.put("error_reason", error_reason);
        params.put("part_id", partId);
        params.putAll(ReleaseReporter.buildParams(requestData));

        ViewTracker.trackSubCategoryEvent("release", params);
    }

    /**
     * Collects whatever parts of the release info are present. A null info gives an empty map, and
     * each null child record just leaves its keys out.
     */
    public static HashMap buildParams(VideoReleaseInfo requestData) {

        HashMap<String, Object> params = new HashMap<>();
        if (requestData != null) {
            VideoReleaseResultInfo vri = requestData.mVideoReleaseResultInfo;
            VideoReleaseDescInfo vdi = requestData.mVideoReleaseDescInfo;

            params.put("release_id", requestData.uniqueId);
            if (vri != null) {
                params.put("video_id", vri.mVideoId);
                params.put("res_id", vri.mResId);
                if (vri.mVideoPost != null) {
                    params.put("post_id", vri.mVideoPost.postId);
                }

                // Timing fields are copied as the result record holds them, so they appear only
                // when result info exists.
                params.put("spend_time", vri.mSpendTime);
                params.put("start_time", vri.mStartTime);
                params.put("end_time", vri.mEndTime);
            }

            if (vdi != null) {
                params.put("package_name", vdi.mPackageName);
                params.put("main_color", vdi.mMainColor);
            }

            VideoFileInfo fileInfo = requestData.mVideoFileInfo;
            if (fileInfo != null) {
                // These keys are still added when the video file was missing at creation. In that
                // case they carry the record's unset default values.
                params.put("duration", fileInfo.mDuration);
                params.put("file_size", fileInfo.mFileSize);
                params.put("file_md5", fileInfo.mFileMd5);
            }

            // Added whenever the info is non-null, whichever child records exist.
            params.put("video_group_id", Analytics.getGroupId());
        }

        return params;
    }

}
