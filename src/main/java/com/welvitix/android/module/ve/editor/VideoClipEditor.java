/*
 * Keeps the ordered list of clips being edited and tracks which clip is current. init creates the
 * list with a first clip at position 0 and filter 0. updateClip and removeClip both call init
 * first, then change the list and move currentClip. removeClip also renumbers the remaining clips
 * so that each clip's position equals its index.
 */
package com.welvitix.android.module.ve.editor;

import com.welvitix.android.module.ve.pojo.VideoClip;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑信息处理转换
 */
public class VideoClipEditor {

    private VideoClip currentClip;
    private ArrayList<VideoClip> clips;

    public void init() {
        if (null == clips) {
            clips = new ArrayList<>();
        }
        if (null == currentClip) {
            currentClip = new VideoClip();
            currentClip.position = 0;
            currentClip.filter = 0;
            clips.add(0, currentClip);
        }
    }

    /**
     * A null array or a -1 int leaves that field as it was, so callers can change one setting at a
     * time.
     */
    public void updateClip(final int pos, final float[] range, final int filter, final int xScroll, final float[] seekbarCurrPercent) {
        init();
        VideoClip videoClip = null;
        // A pos inside the list edits the existing clip in place. A pos equal to the size appends
        // a new clip; for example, with size 1 and pos 1 a clip at position 1 is added. A larger
        // pos makes ArrayList.add throw.
        if (clips.size() >= pos + 1) {
            videoClip = clips.get(pos);
        }
        if (null == videoClip) {
            videoClip = new VideoClip();
            videoClip.position = pos;
            clips.add(pos, videoClip);
        } else {
            clips.set(pos, videoClip);
        }

        if (null != range) {
            videoClip.range = range;
        }
        if (-1 != filter) {
            videoClip.filter = filter;
        }
        if (-1 != xScroll) {
            videoClip.overallXScroll = xScroll;
        }
        if (null != seekbarCurrPercent) {
            videoClip.seekbarCurrPercent = seekbarCurrPercent;
        }

        currentClip = videoClip;
    }

    public void removeClip(final int removePosition) {
        init();
        if (0 == removePosition) {//第一个不可删除
            return;
        }
        VideoClip lastClip = null;
        // Example: with clips A, B, C and removePosition 2, B becomes current, C is removed, and
        // the list becomes A, B. With a single clip nothing changes.
        if (2 <= clips.size()) {
            lastClip = clips.get(removePosition - 1);
        }
        if (null != lastClip) {//至少两个才可以删除
            currentClip = lastClip;
            clips.remove(removePosition);
            updatePositions();
        }
    }

    private void updatePositions() {
        final List<VideoClip> videoClips = getClips();
        final int len = videoClips.size();
        for (int i = 0; i < len; i++) {
            final VideoClip videoClip = videoClips.get(i);
            if (null != videoClip && videoClip.position != i) {
                videoClip.position = i;
            }
        }
    }

    public VideoClip getCurrentClip() {
        return currentClip;
    }

    public List<VideoClip> getClips() {
        return clips;
    }



}
