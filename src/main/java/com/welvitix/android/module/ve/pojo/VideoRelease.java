/*
 * Holds the data of a video release: ids, package name, title, summary, label ids, colour, post
 * id, duration, the resulting VideoPost and the chosen game labels. It is Parcelable so it can be
 * passed between components.
 */
package com.welvitix.android.module.ve.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.ArrayList;
import java.util.List;

public class VideoRelease implements Parcelable {

    /**
     * videoId and resId are volatile, so a value set on one thread is seen by readers on another.
     */
    public volatile long videoId;
    public volatile long resId;
    /**
     * String fields start empty rather than null, and the game label list starts as an empty
     * ArrayList.
     */
    public String packageName = "";
    public String title = "";
    public String summary = "";
    public List<Integer> labelIds;
    public String mainColor = "";
    public long postId;
    public long duration;
    public VideoPost videoPost;
    public ArrayList<GameLabel> mGameLabels = new ArrayList<>();

    public VideoRelease() {
    }

    protected VideoRelease(Parcel in) {
        this.videoId = in.readLong();
        this.resId = in.readLong();
        this.packageName = in.readString();
        this.title = in.readString();
        this.summary = in.readString();
        // Reads the fields in the order writeToParcel writes them. labelIds is refilled into a new
        // ArrayList of Integer, and the game labels are rebuilt through GameLabel.CREATOR.
        this.labelIds = new ArrayList<Integer>();
        in.readList(this.labelIds, Integer.class.getClassLoader());
        this.mainColor = in.readString();
        this.postId = in.readLong();
        this.duration = in.readLong();
        this.videoPost = in.readParcelable(VideoPost.class.getClassLoader());
        this.mGameLabels = in.createTypedArrayList(GameLabel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.videoId);
        dest.writeLong(this.resId);
        dest.writeString(this.packageName);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeList(this.labelIds);
        dest.writeString(this.mainColor);
        dest.writeLong(this.postId);
        dest.writeLong(this.duration);
        dest.writeParcelable(this.videoPost, flags);
        dest.writeTypedList(this.mGameLabels);
    }

}
