/*
 * Holds a release's file data as public fields and moves it through a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, because a Parcel is read back
 * by position.
 */
package com.welvitix.android.module.release.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * The local file of a release: what is uploaded, with its MD5 and size.
 */
public class FileInfo implements Parcelable {

    public String mReleaseInfoId;

    public File mFile;

    public String mFileMd5;

    public long mFileSize;

    public String mFileName;

    /**
     * 本地文件路径
     */
    public String mFilePath;

    /**
     * Leaves every field null or 0 for callers to fill in.
     */
    public FileInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mReleaseInfoId);
        // File implements Serializable, so it goes through Java serialization instead of a plain
        // string.
        dest.writeSerializable(this.mFile);
        dest.writeString(this.mFileMd5);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote.
     */
    protected FileInfo(Parcel in) {
        this.mReleaseInfoId = in.readString();
        this.mFile = (File) in.readSerializable();
        this.mFileMd5 = in.readString();
        this.mFileSize = in.readLong();
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds a FileInfo from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
