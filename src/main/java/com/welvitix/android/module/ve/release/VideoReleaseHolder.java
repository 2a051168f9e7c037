/*
 * Keeps one process-wide VideoRelease in a static field. getVideoRelease creates it on the first
 * call, while peekVideoRelease returns it without creating it, so peekVideoRelease gives null
 * until then.
 */
package com.welvitix.android.module.ve.release;

import com.welvitix.android.module.ve.pojo.VideoRelease;

public class VideoReleaseHolder {
    static VideoRelease videoRelease;

    //获取发布实例
    public static VideoRelease getVideoRelease()
    {
        if(videoRelease == null)
        {
            videoRelease = new VideoRelease();
        }
        return videoRelease;
    }

    //查看发布实例
    public static VideoRelease peekVideoRelease()
    {
        return videoRelease;
    }
}
