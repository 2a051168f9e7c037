/*
 * Bundles one video release task under a random UUID and a priority: its description, cover file,
 * video file and upload result. Parceling nests each part's own Parcelable. compareTo orders tasks
 * so that a higher prority sorts first.
 */
package com.welvitix.android.module.ve.release.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.welvitix.android.module.ve.release.internal.constant.ReleaseConstants;

import java.util.UUID;

public class VideoReleaseInfo implements Parcelable, Comparable<VideoReleaseInfo> {

    /**
     * Set to a fresh random UUID by the no-arg constructor and restored from the parcel otherwise,
     * so the same task keeps its id across parceling.
     */
    public String uniqueId;

    public int prority = ReleaseConstants.DEFAULT_PRIORITY;

    public VideoReleaseDescInfo mVideoReleaseDescInfo;

    public VideoCoverFileInfo mVideoCoverFileInfo;

    public VideoFileInfo mVideoFileInfo;

    /**
     * Starts as an empty result with all counters and statuses at zero, so a new task reports no
     * step done.
     */
    public VideoReleaseResultInfo mVideoReleaseResultInfo = new VideoReleaseResultInfo();

    public VideoReleaseInfo() {
        uniqueId = UUID.randomUUID().toString();
    }

    @Override
    public int compareTo(@NonNull VideoReleaseInfo another) {
        // Returns another minus this, which gives descending order. For example, prority 5 against
        // 3 yields -2, so the task with 5 sorts first.
        return another.prority - this.prority;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uniqueId);
        dest.writeInt(this.prority);
        // writeParcelable records the class name, so a null part is written and then read back as
        // null.
        dest.writeParcelable(this.mVideoReleaseDescInfo, flags);
        dest.writeParcelable(this.mVideoCoverFileInfo, flags);
        dest.writeParcelable(this.mVideoFileInfo, flags);
        dest.writeParcelable(this.mVideoReleaseResultInfo, flags);
    }

    protected VideoReleaseInfo(Parcel in) {
        this.uniqueId = in.readString();
        this.prority = in.readInt();
        // Each nested part is read with its own class loader, in the same order it was written.
        this.mVideoReleaseDescInfo = in.readParcelable(VideoReleaseDescInfo.class.getClassLoader());
        this.mVideoCoverFileInfo = in.readParcelable(VideoCoverFileInfo.class.getClassLoader());
        this.mVideoFileInfo = in.readParcelable(VideoFileInfo.class.getClassLoader());
        this.mVideoReleaseResultInfo = in.readParcelable(VideoReleaseResultInfo.class.getClassLoader());
    }

    public static final Creator<VideoReleaseInfo> CREATOR = new Creator<VideoReleaseInfo>() {
        @Override
        public VideoReleaseInfo createFromParcel(Parcel source) {
            return new VideoReleaseInfo(source);
        }

        @Override
        public VideoReleaseInfo[] newArray(int size) {
            return new VideoReleaseInfo[size];
        }
    };
}
