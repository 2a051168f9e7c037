/*
 * Picks the URL a post plays from, preferring realPlayUrl.
 */
package com.welvitix.android.module.videoplayer.util;

import android.text.TextUtils;

import com.welvitix.android.module.community.pojo.base.VideoPost;

/**
 * The address a video post plays from on its own: the real play URL when one was resolved for
 * it, else the play URL the server gave.
 */
public class VideoUrlResolver {

    public static String resolveUrl(VideoPost videoPost) {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to playUrl; a null
        // post throws NullPointerException.
        return TextUtils.isEmpty(videoPost.realPlayUrl) ? videoPost.playUrl : videoPost.realPlayUrl;
    }
}
