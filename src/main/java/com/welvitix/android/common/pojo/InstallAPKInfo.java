/*
 * Describes an installed app (package, size, install time, name, SD-card flag, version name) and
 * carries it between Android components as a Parcelable. writeToParcel flattens the fields, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.welvitix.android.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallAPKInfo implements Parcelable {

    public String packageName;
    public long appSize;
    public long installTime;
    public String appName;
    public boolean isInstallSdCard;
    public String versionName;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeLong(this.appSize);
        dest.writeLong(this.installTime);
        dest.writeString(this.appName);
        // The flag is written as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isInstallSdCard ? (byte) 1 : (byte) 0);
        dest.writeString(this.versionName);
    }

    public InstallAPKInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    protected InstallAPKInfo(Parcel in) {
        this.packageName = in.readString();
        this.appSize = in.readLong();
        this.installTime = in.readLong();
        this.appName = in.readString();
        // Any non-zero byte reads back as true.
        this.isInstallSdCard = in.readByte() != 0;
        this.versionName = in.readString();
    }

    public static final Parcelable.Creator<InstallAPKInfo> CREATOR = new Parcelable.Creator<InstallAPKInfo>() {
        @Override
        public InstallAPKInfo createFromParcel(Parcel source) {
            return new InstallAPKInfo(source);
        }

        @Override
        public InstallAPKInfo[] newArray(int size) {
            return new InstallAPKInfo[size];
        }
    };
}
