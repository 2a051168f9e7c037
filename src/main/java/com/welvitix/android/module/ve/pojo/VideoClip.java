/*
 * Holds the edit state of one clip in the video list: its position, filter id, trim range, scroll
 * offset and playback progress. It is Parcelable so that VideoPreview can carry a list of clips.
 */
package com.welvitix.android.module.ve.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoClip implements Parcelable {
    /**
     * 视频在列表中的位置
     */
    public int position;
    /**
     * 当前视频的滤镜id,默认0
     */
    public int filter;

    /**
     * 视频剪切的范围
     * [min,max]
     */
    public float[] range;

    /**
     * 视频总体横向滑动的距离
     */
    public int overallXScroll;

    /**
     * 当前播放处于总时间的进度
     */
    public float[] seekbarCurrPercent;

    public VideoClip() {
    }

    /**
     * 获取视频截取之后的时长
     */
    public long getClipDuration() {
        // Multiplies range[1] minus range[0] by 1000 and truncates, so [1.5, 4.25] gives 2750. A
        // null or one-element range gives 0.
        if (range != null && range.length >= 2) {
            return (long) ((range[1] - range[0]) * 1000);
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.filter);
        // writeFloatArray and createFloatArray keep a null array null across the round trip, so
        // range and seekbarCurrPercent may come back null.
        dest.writeFloatArray(this.range);
        dest.writeInt(this.overallXScroll);
        dest.writeFloatArray(this.seekbarCurrPercent);
    }

    protected VideoClip(Parcel in) {
        this.position = in.readInt();
        this.filter = in.readInt();
        this.range = in.createFloatArray();
        this.overallXScroll = in.readInt();
        this.seekbarCurrPercent = in.createFloatArray();
    }

    public static final Parcelable.Creator<VideoClip> CREATOR = new Parcelable.Creator<VideoClip>() {
        @Override
        public VideoClip createFromParcel(Parcel source) {
            return new VideoClip(source);
        }

        @Override
        public VideoClip[] newArray(int size) {
            return new VideoClip[size];
        }
    };
}
