/*
 * Turns a release's result flags and part counts into a progress value on a 0 to 1000 scale.
 */
package com.welvitix.android.module.ve.release.internal.util;

import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseResultInfo;

public class ReleaseProgress {

    public static int getMaxProgress() {
        return 1000;
    }


    /**
     * Completion gives 1000. Otherwise the cover, part info and merge steps add 50 each and
     * uploaded parts add up to 750, so the most before completion is 900. For example, 3 of 4
     * parts uploaded with cover and part info done gives 50+50+2250/4=562, a total of 662.
     */
    public static int getProgress(VideoReleaseInfo videoReleaseInfo) {
        int progress = 0;
        VideoReleaseResultInfo resultInfo = videoReleaseInfo.mVideoReleaseResultInfo;
        if(resultInfo.isComplete()) {
            progress = getMaxProgress();
        }else{
            if(resultInfo.isCoverFileUploadSuccess()) {
                progress += 50;
            }
            if(resultInfo.isGetVideoFilePartInfoSuccess()) {
                progress += 50;
            }
            if(resultInfo.isMergeVideoFileSuccess()) {
                progress += 50;
            }
            if(resultInfo.mFilePartUploadTotalNum > 0) {
                // Multiplies before dividing so that integer division keeps the fraction's
                // precision.
                progress += (750*resultInfo.mFilePartUploadSuccessNum)/ resultInfo.mFilePartUploadTotalNum;
            }
        }
        return progress;
    }
}
