/*
 * Carries one picture post (ids, text, display color, image URLs, publish time and author) and
 * flattens it into an Android Parcel and back.
 */
package com.welvitix.android.module.release.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PicturePost implements Parcelable {

    public long postId;
    public String title;
    public String summary;
    public String displayColor;
    /**
     * Stored in the parcel as a single byte, 1 for true and 0 for false.
     */
    public boolean isShowTitle;

    public String thumbUrl;
    public String origUrl;

    public long publishTime;

    public long uid;
    public String nickname;
    public String avatar;

    public PicturePost() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order differs from the field declaration order. The Parcel constructor must read
     * values in exactly this sequence, because Parcel data carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.postId);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.origUrl);
        dest.writeString(this.thumbUrl);
        dest.writeLong(this.publishTime);
        dest.writeString(this.displayColor);
        dest.writeLong(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeByte(this.isShowTitle ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step, so a new field has to be added at the same position in
     * both methods.
     */
    protected PicturePost(Parcel in) {
        this.postId = in.readLong();
        this.title = in.readString();
        this.summary = in.readString();
        this.origUrl = in.readString();
        this.thumbUrl = in.readString();
        this.publishTime = in.readLong();
        this.displayColor = in.readString();
        this.uid = in.readLong();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.isShowTitle = in.readByte() != 0;
    }

    /**
     * Used by Parcel.readParcelable and by Parcelable arrays to rebuild instances.
     */
    public static final Parcelable.Creator<PicturePost> CREATOR = new Parcelable.Creator<PicturePost>() {
        @Override
        public PicturePost createFromParcel(Parcel source) {
            return new PicturePost(source);
        }

        @Override
        public PicturePost[] newArray(int size) {
            return new PicturePost[size];
        }
    };
}
