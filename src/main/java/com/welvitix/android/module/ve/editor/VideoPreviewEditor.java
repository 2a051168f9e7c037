/*
 * Builds up one VideoPreview piece by piece. update creates the preview on first use and copies
 * only the arguments that carry a value, skipping nulls, empty strings and empty lists. Each
 * single-purpose setter therefore passes nulls for everything else, leaving the other fields as
 * they were.
 */
package com.welvitix.android.module.ve.editor;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;

import java.util.List;

/**
 * 预览的编辑
 */
public class VideoPreviewEditor {

    private VideoPreview preview;

    public void update(final List<VideoClip> clips, final Music music, final String videoPath, final String desPath, final Bitmap bitmap, final String packageName, final String coverState) {
        if (null == preview) {
            preview = new VideoPreview();
        }
        // An empty clip list does not clear the clips already stored.
        if (ListUtils.isListNotEmpty(clips)) {
            preview.videoClips = clips;
        }
        if (null != music) {
            preview.backgroundMusic = music;
        }
        if (!TextUtils.isEmpty(videoPath)) {
            preview.videoPath = videoPath;
        }
        if (!TextUtils.isEmpty(desPath)) {
            preview.outVideoPath = desPath;
        }
        if (!TextUtils.isEmpty(packageName)) {
            preview.beyondPackageName = packageName;
        }
        // coverState is written only together with a bitmap; a null bitmap also discards the state
        // passed with it.
        if (null != bitmap) {//设置封面
            preview.coverBitmap = bitmap;
            preview.coverState = coverState;
        }
    }

    public void setOutVideoPath(final String desPath) {
        update(null, null, null, desPath, null, null, null);
    }

    public void setBackgroundMusic(final Music music) {
        update(null, music, null, null, null, null, null);
    }

    public void setCover(final Bitmap coverBitmap, final String coverState) {
        update(null, null, null, null, coverBitmap, null, coverState);
    }

    public void setClipsAndPath(final List<VideoClip> clips, final String amazingPath, final String packageName) {
        update(clips, null, amazingPath, null, null, packageName, null);
    }

    public VideoPreview getPreview() {
        return preview;
    }

    /**
     * Replaces the whole preview; after setting null, the next update starts from a fresh
     * VideoPreview.
     */
    public void setPreview(final VideoPreview preview) {
        this.preview = preview;
    }
}
