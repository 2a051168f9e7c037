/*
 * Bundles one release job (description, file and result) under an identifier and passes it between
 * Android components as a Parcelable.
 */
package com.welvitix.android.module.release.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class ReleaseInfo implements Parcelable {

    /**
     * The public constructor sets this to a random UUID. The Parcel constructor restores the saved
     * value, so the identifier survives parceling.
     */
    public String uniqueId;

    public ReleaseDescInfo mReleaseDescInfo;
    public FileInfo mFileInfo;
    /**
     * Created eagerly for new jobs; after unparceling it holds whatever was written, which may be
     * null.
     */
    public ReleaseResultInfo mReleaseResultInfo = new ReleaseResultInfo();


    public ReleaseInfo() {
        uniqueId = UUID.randomUUID().toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uniqueId);
        // writeParcelable stores each nested object's class name, so the reader supplies a class
        // loader for each field, and the read order must match.
        dest.writeParcelable(this.mReleaseDescInfo, flags);
        dest.writeParcelable(this.mFileInfo, flags);
        dest.writeParcelable(this.mReleaseResultInfo, flags);
    }

    protected ReleaseInfo(Parcel in) {
        this.uniqueId = in.readString();
        this.mReleaseDescInfo = in.readParcelable(ReleaseDescInfo.class.getClassLoader());
        this.mFileInfo = in.readParcelable(FileInfo.class.getClassLoader());
        this.mReleaseResultInfo = in.readParcelable(ReleaseResultInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReleaseInfo> CREATOR = new Parcelable.Creator<ReleaseInfo>() {
        @Override
        public ReleaseInfo createFromParcel(Parcel source) {
            return new ReleaseInfo(source);
        }

        @Override
        public ReleaseInfo[] newArray(int size) {
            return new ReleaseInfo[size];
        }
    };
}
