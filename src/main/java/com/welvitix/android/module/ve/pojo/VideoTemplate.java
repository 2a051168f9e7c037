/*
 * Describes one video template: its name, picture URL, filter set id and whether it is selected.
 * It is Parcelable, so templates can be passed in bundles.
 */
package com.welvitix.android.module.ve.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoTemplate implements Parcelable {
    /**
     * Values of selectStatus.
     */
    public static final int STATUS_UNSELECTED = 0;
    public static final int STATUS_SELECTED = 1;

    public long id;
    public String name;
    public String pictureUrl;
    public int filterSetId;
    public int selectStatus;

    /**
     * id is taken as an int and widened to the long field.
     */
    public VideoTemplate(String name, String pictureUrl, int filterSetId, int id, int selectStatus) {
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.filterSetId = filterSetId;
        this.id = id;
        this.selectStatus = selectStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads id as a long first, then name, pictureUrl, filterSetId and
        // selectStatus, matching this order.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.pictureUrl);
        dest.writeInt(this.filterSetId);
        dest.writeInt(this.selectStatus);
    }

    protected VideoTemplate(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.pictureUrl = in.readString();
        this.filterSetId = in.readInt();
        this.selectStatus = in.readInt();
    }

    public static final Creator<VideoTemplate> CREATOR = new Creator<VideoTemplate>() {
        @Override
        public VideoTemplate createFromParcel(Parcel source) {
            return new VideoTemplate(source);
        }

        @Override
        public VideoTemplate[] newArray(int size) {
            return new VideoTemplate[size];
        }
    };
}
