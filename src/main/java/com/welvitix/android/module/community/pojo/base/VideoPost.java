/*
 * Models one video post with its counters, media URLs, author details, display hints and the Game
 * it belongs to. Gson can fill it from JSON, and it also travels through an Android Parcel. The
 * Parcel constructor must read exactly the field sequence that writeToParcel writes, and the
 * nested game goes through Game's own parcel code.
 */
package com.welvitix.android.module.community.pojo.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;

public class VideoPost implements Parcelable {

    public long postId;
    public int likeNum;
    public int playNum;
    /**
     * Starts as an empty string rather than null. A post rebuilt from a Parcel carries whatever
     * was written, which can be null if title was set to null before writing.
     */
    public String title = "";
    public String summary;
    public long publishTime;
    public long videoId;
    public String coverPictureUrl;
    public String playUrl;
    public long videoSize;
    public long duration;
    public String videoTypeLabel;
    public long uid;
    public String nickname;

    /**
     * Gson fills this field from the JSON key "avatar", not from the field name.
     */
    @SerializedName("avatar")
    public String avatarUrl;

    public int userType;
    public String publishTimeStr;
    public boolean isShowTitle;
    public int userVideoNum;
    public int userFollowNum;
    public int followType;
    public String displayColor;
    /**
     * This is an int rather than a boolean, so it is written and read with writeInt/readInt, not
     * the byte form used for isShowTitle.
     */
    public int isLiked;
    public String realPlayUrl;
    public String thirdPartyVideoId;
    public String videoSource;
    public String realVideoSource;
    public long videoParseSpendTime;
    public String reqSource;
    public Game game;

    public VideoPost() {
    }

    /**
     * The play count's digits are placed directly before whatever DateUtils.formatDurationCn
     * returns for duration, with no separator between them.
     */
    public String getVideoViewerAndDuration() {
        return playNum + DateUtils.formatDurationCn(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format; the protected constructor reads in the same order,
        // and any mismatch misaligns every field after it.
        dest.writeLong(this.postId);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.playNum);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeLong(this.publishTime);
        dest.writeLong(this.videoId);
        dest.writeString(this.coverPictureUrl);
        dest.writeString(this.playUrl);
        dest.writeLong(this.videoSize);
        dest.writeLong(this.duration);
        dest.writeString(this.videoTypeLabel);
        dest.writeLong(this.uid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatarUrl);
        dest.writeInt(this.userType);
        dest.writeString(this.publishTimeStr);
        // The boolean is stored as a byte 1 or 0 and restored as true for any nonzero value.
        dest.writeByte(this.isShowTitle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userVideoNum);
        dest.writeInt(this.userFollowNum);
        dest.writeInt(this.followType);
        dest.writeString(this.displayColor);
        dest.writeInt(this.isLiked);
        dest.writeString(this.realPlayUrl);
        dest.writeString(this.thirdPartyVideoId);
        dest.writeString(this.videoSource);
        dest.writeString(this.realVideoSource);
        dest.writeLong(this.videoParseSpendTime);
        dest.writeString(this.reqSource);
        // writeParcelable stores the Game's class name with its data, and a null game is written
        // as a null marker that reads back as null.
        dest.writeParcelable(this.game, flags);
    }

    /**
     * Rebuilds a post from a Parcel filled by writeToParcel; each read must match the type and
     * position of the matching write.
     */
    protected VideoPost(Parcel in) {
        this.postId = in.readLong();
        this.likeNum = in.readInt();
        this.playNum = in.readInt();
        this.title = in.readString();
        this.summary = in.readString();
        this.publishTime = in.readLong();
        this.videoId = in.readLong();
        this.coverPictureUrl = in.readString();
        this.playUrl = in.readString();
        this.videoSize = in.readLong();
        this.duration = in.readLong();
        this.videoTypeLabel = in.readString();
        this.uid = in.readLong();
        this.nickname = in.readString();
        this.avatarUrl = in.readString();
        this.userType = in.readInt();
        this.publishTimeStr = in.readString();
        this.isShowTitle = in.readByte() != 0;
        this.userVideoNum = in.readInt();
        this.userFollowNum = in.readInt();
        this.followType = in.readInt();
        this.displayColor = in.readString();
        this.isLiked = in.readInt();
        this.realPlayUrl = in.readString();
        this.thirdPartyVideoId = in.readString();
        this.videoSource = in.readString();
        this.realVideoSource = in.readString();
        this.videoParseSpendTime = in.readLong();
        this.reqSource = in.readString();
        // The class loader lets readParcelable resolve the Game class that writeParcelable
        // recorded.
        this.game = in.readParcelable(Game.class.getClassLoader());
    }

    public static final Creator<VideoPost> CREATOR = new Creator<VideoPost>() {
        @Override
        public VideoPost createFromParcel(Parcel source) {
            return new VideoPost(source);
        }

        @Override
        public VideoPost[] newArray(int size) {
            return new VideoPost[size];
        }
    };
}
