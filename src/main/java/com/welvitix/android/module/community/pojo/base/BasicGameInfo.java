/*
 * Holds a game's id, title, package name, image URL and banner-video flag, and flattens them into
 * an Android Parcel so the object can be passed between components. The Parcel constructor
 * rebuilds an instance from the exact field sequence that writeToParcel produced, and
 * Game.extractGame copies the package name and banner flag out of it.
 */
package com.welvitix.android.module.community.pojo.base;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicGameInfo implements Parcelable {

    public long gameId;
    public String title;
    public String packageName;
    public String imageUrl;
    public boolean hasBannerVideo;

    @Override
    public String toString() {
        // hasBannerVideo is left out of this text, so two instances that differ only in that flag
        // print the same.
        return "BasicGameInfo{" +
                "gameId=" + gameId +
                ", title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The protected constructor below reads fields back in this same order; adding, removing
        // or reordering a field on only one side shifts every later read.
        dest.writeLong(this.gameId);
        dest.writeString(this.title);
        dest.writeString(this.packageName);
        dest.writeString(this.imageUrl);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(this.hasBannerVideo ? (byte) 1 : (byte) 0);
    }

    protected BasicGameInfo(Parcel in) {
        this.gameId = in.readLong();
        this.title = in.readString();
        this.packageName = in.readString();
        this.imageUrl = in.readString();
        this.hasBannerVideo = in.readByte() != 0;
    }

    public static final Creator<BasicGameInfo> CREATOR = new Creator<BasicGameInfo>() {
        @Override
        public BasicGameInfo createFromParcel(Parcel source) {
            return new BasicGameInfo(source);
        }

        @Override
        public BasicGameInfo[] newArray(int size) {
            return new BasicGameInfo[size];
        }
    };
}
