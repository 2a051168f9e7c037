/*
 * Pairs a VideoPost with an int position in one object; both fields are public and mutable.
 */
package com.welvitix.android.module.community.event;

import com.welvitix.android.module.community.pojo.base.VideoPost;

public class VideoPostEvent {
    public VideoPost post;
    public int position;

    public VideoPostEvent(VideoPost post, int position) {
        this.post = post;
        this.position = position;
    }
}
