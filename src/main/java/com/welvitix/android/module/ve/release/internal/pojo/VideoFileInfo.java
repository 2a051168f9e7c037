/*
 * Holds the local video file of one release, linked by mVideoReleaseInfoId, with its size, hash
 * fields and duration. It is parceled field by field in a fixed order that writeToParcel and the
 * Parcel constructor must share.
 */
package com.welvitix.android.module.ve.release.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class VideoFileInfo implements Parcelable {

    public String mVideoReleaseInfoId;

    public File mFile;

    public String mFileMd5;

    public long mFileSize;

    public String mFileName;

    /**
     * 本地文件路径
     */
    public String mFilePath;

    public long mDuration;

    public VideoFileInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mVideoReleaseInfoId);
        dest.writeSerializable(this.mFile);
        dest.writeString(this.mFileMd5);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
        // mDuration is written last and read last. A new field has to be added at the same
        // position in both methods.
        dest.writeLong(this.mDuration);
    }

    /**
     * Mirrors writeToParcel. Reading a string where a long was written would misread everything
     * after it.
     */
    protected VideoFileInfo(Parcel in) {
        this.mVideoReleaseInfoId = in.readString();
        this.mFile = (File) in.readSerializable();
        this.mFileMd5 = in.readString();
        this.mFileSize = in.readLong();
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
        this.mDuration = in.readLong();
    }

    public static final Creator<VideoFileInfo> CREATOR = new Creator<VideoFileInfo>() {
        @Override
        public VideoFileInfo createFromParcel(Parcel source) {
            return new VideoFileInfo(source);
        }

        @Override
        public VideoFileInfo[] newArray(int size) {
            return new VideoFileInfo[size];
        }
    };
}
