/*
 * Builds a parameter map for each player event and passes it, with its label, to
 * ViewTracker.trackSubCategoryEvent. Every map starts from buildParams, which copies the caller's
 * stat parameters and adds the post ids. The report overloads then add fields of their own, either
 * given directly or read from a VideoPlayerController or PlayerOverlayController through
 * putPlayback. Keys put later win, so the post ids and the playback fields replace entries of the
 * same name in the caller's parameters.
 */
package com.welvitix.android.module.videoplayer.stat;

import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.videoplayer.controller.PlayerOverlayController;
import com.welvitix.android.module.videoplayer.controller.VideoPlayerController;

import java.util.HashMap;

/**
 * Player events: each one carries the post, the stream and the caller's stat parameters.
 */
public class PlayerStats {

    public static void reportPostEvent(String label, VideoPost post, HashMap statParams) {
        ViewTracker.trackSubCategoryEvent(label, buildParams(post, statParams));
    }

    public static void report(String label, VideoPost post, long duration, String url, HashMap statParams) {
        HashMap<String, Object> params = buildParams(post, statParams);
        params.put("duration", duration);
        params.put("url", url);
        ViewTracker.trackSubCategoryEvent(label, params);
    }

    public static void reportPrepared(String label, long bufferDuration, VideoPost post, long duration, String url, HashMap statParams) {
        HashMap<String, Object> params = buildParams(post, statParams);
        params.put("buffer_duration", bufferDuration);
        params.put("duration", duration);
        params.put("url", url);
        ViewTracker.trackSubCategoryEvent(label, params);
    }

    /**
     * The stat parameters come from the controller itself; the overlay overload below has none and
     * passes null.
     */
    public static void report(String label, VideoPlayerController controller, VideoPost post) {
        HashMap<String, Object> params = buildParams(post, controller.getStatParams());
        putPlayback(params, controller.getDuration(), controller.getTotalPlayTime(), controller.getDragCount(),
                controller.getBufferCount(), controller.getBufferDurationList(), controller.getUrl());
        ViewTracker.trackSubCategoryEvent(label, params);
    }

    public static void report(String label, PlayerOverlayController controller, VideoPost post) {
        HashMap<String, Object> params = buildParams(post, null);
        // The play time here comes from getPlayTime, where the VideoPlayerController overload uses
        // getTotalPlayTime; both end up under play_time.
        putPlayback(params, controller.getDuration(), controller.getPlayTime(), controller.getDragCount(),
                controller.getBufferCount(), controller.getBufferDurationList(), controller.getUrl());
        ViewTracker.trackSubCategoryEvent(label, params);
    }

    private static void putPlayback(HashMap<String, Object> params, long duration, long playTime, int dragCount,
                                    int bufferCount, Object bufferDurations, String url) {
        params.put("duration", duration);
        params.put("play_time", playTime);
        params.put("drag_count", dragCount);
        params.put("buffer_count", bufferCount);
        params.put("buffer_durations", bufferDurations);
        params.put("url", url);
    }

    /**
     * Always returns a new map, even when both inputs are null, so callers may add to it;
     * statParams of {from=feed} plus a post yields from, post_id and video_id.
     */
    private static HashMap<String, Object> buildParams(VideoPost post, HashMap statParams) {
        HashMap<String, Object> params = new HashMap<>();
        if (statParams != null) {
            params.putAll(statParams);
        }
        if (post != null) {
            params.put("post_id", post.postId);
            params.put("video_id", post.videoId);
        }
        return params;
    }
}
