/*
 * Carries the whole draft of an edited video from one editing screen to the next as a Parcelable
 * argument: its clips, title, description, background music, cover and paths. Fields are written
 * and read in one fixed order, so each new field needs a matching line in both writeToParcel and
 * the Parcel constructor.
 */
package com.welvitix.android.module.ve.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoPreview implements Parcelable {

    public List<VideoClip> videoClips;
    public String title;
    public String description;
    public Music backgroundMusic;
    public String coverImg;
    public Bitmap coverBitmap;
    public String beyondPackageName;

    public String videoPath;
    public String totalDuration;

    public String outVideoPath;

    public String coverState;

    public VideoPreview() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList pairs with createTypedArrayList(VideoClip.CREATOR) below, which rebuilds
        // the clips as a new ArrayList.
        dest.writeTypedList(this.videoClips);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeParcelable(this.backgroundMusic, flags);
        dest.writeString(this.coverImg);
        // The cover Bitmap is itself Parcelable and is written with the other fields; a null cover
        // is read back as null.
        dest.writeParcelable(coverBitmap, flags);
        dest.writeString(this.beyondPackageName);
        dest.writeString(this.videoPath);
        dest.writeString(this.totalDuration);
        dest.writeString(this.outVideoPath);
        dest.writeString(this.coverState);
    }

    protected VideoPreview(Parcel in) {
        this.videoClips = in.createTypedArrayList(VideoClip.CREATOR);
        this.title = in.readString();
        this.description = in.readString();
        // Nested Parcelables are read with their own class loaders, so Music and Bitmap resolve
        // when the parcel is unmarshalled.
        this.backgroundMusic = in.readParcelable(Music.class.getClassLoader());
        this.coverImg = in.readString();
        coverBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.beyondPackageName = in.readString();
        this.videoPath = in.readString();
        this.totalDuration = in.readString();
        this.outVideoPath = in.readString();
        this.coverState = in.readString();
    }

    public static final Parcelable.Creator<VideoPreview> CREATOR = new Parcelable.Creator<VideoPreview>() {
        @Override
        public VideoPreview createFromParcel(Parcel source) {
            return new VideoPreview(source);
        }

        @Override
        public VideoPreview[] newArray(int size) {
            return new VideoPreview[size];
        }
    };
}
