/*
 * Holds the local cover image of one video release, linked to that release by mVideoReleaseInfoId,
 * so it can be passed across Parcel boundaries. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and Android rebuilds instances through CREATOR.
 */
package com.welvitix.android.module.ve.release.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class VideoCoverFileInfo implements Parcelable {

    public String mVideoReleaseInfoId;

    public File mFile;

    public String mFileMd5;

    public long mFileSize;

    public String mFileName;

    /**
     * 本地文件路径
     */
    public String mFilePath;

    public VideoCoverFileInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mVideoReleaseInfoId);
        // A File goes through Java serialization because Parcel has no direct writer for it, so
        // the constructor has to cast it back to File.
        dest.writeSerializable(this.mFile);
        dest.writeString(this.mFileMd5);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side
     * shifts every later value.
     */
    protected VideoCoverFileInfo(Parcel in) {
        this.mVideoReleaseInfoId = in.readString();
        this.mFile = (File) in.readSerializable();
        this.mFileMd5 = in.readString();
        this.mFileSize = in.readLong();
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
    }

    public static final Creator<VideoCoverFileInfo> CREATOR = new Creator<VideoCoverFileInfo>() {
        @Override
        public VideoCoverFileInfo createFromParcel(Parcel source) {
            return new VideoCoverFileInfo(source);
        }

        @Override
        public VideoCoverFileInfo[] newArray(int size) {
            return new VideoCoverFileInfo[size];
        }
    };
}
