/*
 * Describes a game with its videos, media links, labels, follow status and play count, and can
 * travel inside an Android Parcel. It nests VideoPost objects, and a VideoPost can nest a Game, so
 * both classes write and read each other as parcelables. Equality depends only on gameId, and
 * extractGame builds a partial Game from a BasicGameInfo.
 */
package com.welvitix.android.module.community.pojo.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Game implements Parcelable, Cloneable {

    /**
     * These are the values used for status: not followed or followed.
     */
    public static final int STATUS_NOT_FOLLOW = 0;
    public static final int STATUS_FOLLOWED = 1;

    public long gameId;
    public String iconUrl;
    public String packageName;
    public String title;
    public String description;

    public List<VideoPost> videoPosts;

    public String bannerPictureUrl;
    public String gpLink;
    public int status;
    public VideoPost bannerVideo;
    public long size;
    public String hotGameIcon;
    public List<String> labels;
    /**
     * This defaults to true, so a Game built with the no-argument constructor claims a banner
     * video until told otherwise; extractGame overwrites it.
     */
    public boolean hasBannerVideo = true;
    public List<String> screenshots;
    public long playNum;

    public Game() {
    }

    @Override
    public Game clone() throws CloneNotSupportedException {
        try {
            return (Game) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Game) {
            Game game = (Game) obj;
            if (this.gameId == game.gameId) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.gameId);
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // This pairs with createTypedArrayList in the constructor; a null list is written as a
        // marker and read back as null rather than as an empty list.
        dest.writeTypedList(this.videoPosts);
        dest.writeString(this.bannerPictureUrl);
        dest.writeString(this.gpLink);
        dest.writeInt(this.status);
        // writeParcelable records the concrete class, which is why the read side passes
        // VideoPost's class loader to readParcelable.
        dest.writeParcelable(this.bannerVideo, flags);
        dest.writeLong(this.size);
        dest.writeString(this.hotGameIcon);
        dest.writeStringList(this.labels);
        dest.writeByte(this.hasBannerVideo ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.screenshots);
        dest.writeLong(this.playNum);
    }

    /**
     * Must mirror writeToParcel field for field and in the same order, including the byte used for
     * hasBannerVideo.
     */
    protected Game(Parcel in) {
        this.gameId = in.readLong();
        this.iconUrl = in.readString();
        this.packageName = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.videoPosts = in.createTypedArrayList(VideoPost.CREATOR);
        this.bannerPictureUrl = in.readString();
        this.gpLink = in.readString();
        this.status = in.readInt();
        this.bannerVideo = in.readParcelable(VideoPost.class.getClassLoader());
        this.size = in.readLong();
        this.hotGameIcon = in.readString();
        this.labels = in.createStringArrayList();
        this.hasBannerVideo = in.readByte() != 0;
        this.screenshots = in.createStringArrayList();
        this.playNum = in.readLong();
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    /**
     * Extract the main information of game from basicGameInfo.
     *
     * @param basicGameInfo The basic information of game.
     * @return null If basicGameInfo is null.
     */
    public static Game extractGame(BasicGameInfo basicGameInfo) {
        // Only packageName and hasBannerVideo are copied; gameId, title and the rest keep their
        // defaults, and a null argument yields null.
        Game result = null;
        if (null != basicGameInfo) {
            result = new Game();
            result.packageName = basicGameInfo.packageName;
            result.hasBannerVideo = basicGameInfo.hasBannerVideo;
        }
        return result;
    }
}
