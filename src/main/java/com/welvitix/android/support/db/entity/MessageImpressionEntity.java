/*
 * Parcelable record of how often a message is shown at one position, with a total, a remaining
 * count and the last show time; getKey identifies it by id and position.
 */
package com.welvitix.android.support.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class MessageImpressionEntity implements Parcelable {

    public int id;

    /**
     * A null position still builds a key, with the text "null" after the ampersand.
     */
    @NonNull
    public String position;

    public int total;
    public int remain;
    public long lastShowTime;

    @Override
    public String toString() {
        return "MessageImpressionEntity{" +
                "id=" + id +
                ", position='" + position + '\'' +
                ", total=" + total +
                ", remain=" + remain +
                ", lastShowTime=" + lastShowTime +
                '}';
    }

    public String getKey(){
        return getKey(id, position);
    }

    /**
     * Joins id and position with an ampersand, so id 12 and position "top" give "12&top".
     */
    public static String getKey(int id, String position){
        return id + "&" + position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.position);
        dest.writeInt(this.total);
        dest.writeInt(this.remain);
        dest.writeLong(this.lastShowTime);
    }

    public MessageImpressionEntity() {
    }

    protected MessageImpressionEntity(Parcel in) {
        this.id = in.readInt();
        this.position = in.readString();
        this.total = in.readInt();
        this.remain = in.readInt();
        this.lastShowTime = in.readLong();
    }

    public static final Parcelable.Creator<MessageImpressionEntity> CREATOR = new Parcelable.Creator<MessageImpressionEntity>() {
        @Override
        public MessageImpressionEntity createFromParcel(Parcel source) {
            return new MessageImpressionEntity(source);
        }

        @Override
        public MessageImpressionEntity[] newArray(int size) {
            return new MessageImpressionEntity[size];
        }
    };
}
