/*
 * Maps a release's result state to a progress value on a scale from 0 to 1000.
 */
package com.welvitix.android.module.release.publish;

import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.release.bean.ReleaseResultInfo;

public class ReleaseProgressCalculator {
    public static int getFullProgress() {
        return 1000;
    }

    /**
     * A complete release gives 1000. An uploaded file that is not yet complete gives 1000 * 3 / 4
     * = 750. Anything else gives 0.
     */
    public static int calcProgress(ReleaseInfo info) {
        ReleaseResultInfo mReleaseResultInfo = info.mReleaseResultInfo;
        int progress = 0;
        if (mReleaseResultInfo.isComplete()) {
            progress = getFullProgress();
        } else if (mReleaseResultInfo.isUploadFileSuccess()) {
            progress = getFullProgress() * 3 / 4;
        }

        return progress;
    }
}
