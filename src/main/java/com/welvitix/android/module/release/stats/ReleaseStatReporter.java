/*
 * Sends publish_pic analytics events for a release's state changes and failures. Both report
 * methods first put their own state and retry keys into a map. They then merge in the shared
 * release details from buildReportParams, whose keys never overlap with theirs, and hand the map
 * to ViewTracker.
 */
package com.welvitix.android.module.release.stats;

import analytics.Analytics;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.release.bean.FileInfo;
import com.welvitix.android.module.release.bean.ReleaseDescInfo;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.release.bean.ReleaseResultInfo;

import java.util.HashMap;

public class ReleaseStatReporter {
    public static void reportPublishState(ReleaseInfo info, int state, int retryNum) {
        HashMap map = new HashMap();
        map.put("state", state);
        map.put("retry_num", retryNum);
        map.putAll(buildReportParams(info));
        ViewTracker.trackSubCategoryEvent("publish_pic", map);
    }

    /**
     * Sends the same event as reportPublishState, with the failure reason added under
     * error_reason.
     */
    public static void reportPublishError(ReleaseInfo info, int state, String errorReason, int retryNum) {
        HashMap map = new HashMap();
        map.put("state", state);
        map.put("retry_num", retryNum);
        map.put("error_reason", errorReason);
        map.putAll(buildReportParams(info));
        ViewTracker.trackSubCategoryEvent("publish_pic", map);
    }

    /**
     * Returns an empty map for a null info. Each nested part is optional and adds its keys only
     * when it is present, and post_id is added only once the result holds a picture post. The
     * group id is added for any non-null info.
     */
    public static HashMap buildReportParams(ReleaseInfo info) {
        HashMap map = new HashMap();
        if (info != null) {
            map.put("release_id", info.uniqueId);
            ReleaseResultInfo mReleaseResultInfo = info.mReleaseResultInfo;
            ReleaseDescInfo mReleaseDescInfo = info.mReleaseDescInfo;
            if (mReleaseResultInfo != null) {
                map.put("res_id", mReleaseResultInfo.mResId);
                if (mReleaseResultInfo.mPicturePost != null) {
                    map.put("post_id", mReleaseResultInfo.mPicturePost.postId);
                }

                map.put("spend_time", mReleaseResultInfo.mSpendTime);
                map.put("start_time", mReleaseResultInfo.mStartTime);
                map.put("end_time", mReleaseResultInfo.mEndTime);
            }

            if (mReleaseDescInfo != null) {
                map.put("package_name", mReleaseDescInfo.mPackageName);
                map.put("main_color", mReleaseDescInfo.mMainColor);
            }

            FileInfo mFileInfo = info.mFileInfo;
            if (mFileInfo != null) {
                map.put("file_size", mFileInfo.mFileSize);
                map.put("file_md5", mFileInfo.mFileMd5);
            }

            map.put("picture_group_id", Analytics.getGroupId());
        }

        return map;
    }
}
