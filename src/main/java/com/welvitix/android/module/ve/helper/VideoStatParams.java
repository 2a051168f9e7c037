/*
 * Flattens a VideoPreview into a raw HashMap of video-creation statistics: game package, group id,
 * path, each clip's filter, position and range, total clip duration, background music fields and
 * cover state. A null preview yields an empty map.
 */
package com.welvitix.android.module.ve.helper;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;

import analytics.Analytics;

import java.util.HashMap;
import java.util.List;

public class VideoStatParams {

    /**
     * 生成视频制作统计参数
     *
     * @return 返回视频制作统计参数表
     */
    public static HashMap buildStatParams(VideoPreview videoPreview) {
        HashMap params = new HashMap();

        if (videoPreview != null) {
            params.put("game_id", videoPreview.beyondPackageName);
            params.put("video_group_id", Analytics.getGroupId());
            params.put("video_path", videoPreview.videoPath);
            // A placeholder 0 keeps the key present when there are no clips; the real count
            // overwrites it when the clip list is non-empty.
            params.put("video_clip_size", 0);

            int clipCount = 0;
            float totalClipDuration = 0f;
            List<VideoClip> clips = videoPreview.videoClips;
            if (ListUtils.isListNotEmpty(clips)) {
                // 片段数量
                clipCount = clips.size();
                String key = "video_clip_size";
                params.put(key, clipCount);
                for (int i = 0; i < clipCount; i++) {
                    VideoClip clip = clips.get(i);
                    // A null clip is skipped but still uses up its index, so per-clip keys can
                    // have gaps, for example filter0 and filter2 without filter1.
                    if (clip != null) {
                        int filter = clip.filter;
                        float[] range = clip.range;
                        int position = clip.position;

                        key = "filter" + i;
                        params.put(key, filter);    // 滤镜
                        key = "position" + i;
                        params.put(key, position);  // 排序位置

                        if (range != null && range.length == 2) {   // 选择的视频片段起始时间
                            key = "range_start" + i;
                            params.put(key, range[0]);
                            key = "range_end" + i;
                            params.put(key, range[1]);  // 选择的视频片段结束时间
                            // Only two-element ranges add to the total. For example, ranges [1.0,
                            // 3.5] and [0.0, 2.0] give a duration of 4.5.
                            totalClipDuration += range[1] - range[0];  // 片段时长
                        }
                    }
                }
                // Unlike video_clip_size, this key is written only when clips exist.
                key = "video_clip_duration";
                params.put(key, totalClipDuration);
            }

            Music music = videoPreview.backgroundMusic;
            if (music != null) {
                params.put("music_source", music.source);
                params.put("music_id", music.id);
                params.put("music_title", music.title);
                params.put("music_url", music.url);
            }

            // The cover state is reported only when a cover bitmap is set; the bitmap itself is
            // not put in the map.
            if (videoPreview.coverBitmap != null) {
                String key1 = "cover_state";
                params.put(key1, videoPreview.coverState);
            }
        }

        return params;
    }

}
