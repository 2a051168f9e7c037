/*
 * Parcelable, cloneable record of one message, with its display window, target positions and
 * display rule, plus its ExtraData and impression records. displayCron packs an impression count
 * and an interval as count/interval, and getImpressionCount and getInterval split it at the first
 * slash. Parceling writes every field and reads them back in the same order, including the nested
 * ExtraData and the impression list.
 */
package com.welvitix.android.support.db.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.welvitix.android.support.db.bean.ExtraData;

import java.util.ArrayList;
import java.util.List;

public class MessageEntity implements Parcelable, Cloneable, Comparable<MessageEntity>{

    public int id;

    public String startTime;
    public String endTime;
    public long updateTime;
    public String startHour;
    public String endHour;

    public String displayCron;

    /**
     * A comma-separated list that getMessagePosition splits: for example "a,b" gives ["a", "b"].
     * It must be non-null when that method is called.
     */
    public String positions;

    public String summary;
    public String targetContent;
    public String title;

    public int type;
    public int style;
    public int styleVersion;
    public boolean shown;

    public String channel;

    public ExtraData extraData;

    public List<MessageImpressionEntity> impressionList;

    public String[] getMessagePosition() {
        return positions.split(",");
    }

    public int getImpressionCount() {
        // A null or empty rule means a single impression.
        if (TextUtils.isEmpty(displayCron)) {
            return 1;
        }
        // "3/60" gives 3, while "/60" and "x/60" give 1. With no slash, "5" gives 5 and "5m" gives
        // 1.
        if (displayCron.contains("/")) {
            int slashIndex = displayCron.indexOf("/");
            String count = displayCron.substring(0, slashIndex);
            // isDigitsOnly is true for an empty string, so an empty count is checked first and
            // gives 1.
            if (!TextUtils.isEmpty(count) && TextUtils.isDigitsOnly(count)){
                // A digit run too long for an int makes Integer.valueOf throw
                // NumberFormatException instead of falling back to 1.
                return Integer.valueOf(count);
            }else{
                return 1;
            }
        } else {
            if (TextUtils.isDigitsOnly(displayCron)){
                return Integer.valueOf(displayCron);
            }else{
                 return 1;
            }
        }
    }

    /**
     * Returns the text after the first slash, so "3/60" gives "60", "3/" gives an empty string and
     * "3" gives null. Unlike getImpressionCount, it needs a non-null displayCron.
     */
    public String getInterval(){
        String interval = null;
        if (displayCron.contains("/")) {
            int slashIndex = displayCron.indexOf("/");
            interval = displayCron.substring(slashIndex + 1, displayCron.length());
        }
        return interval;
    }

    @Override
    public String toString() {
        return "MessageEntity{" +
                "id=" + id +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", updateTime=" + updateTime +
                ", startHour='" + startHour + '\'' +
                ", endHour='" + endHour + '\'' +
                ", displayCron='" + displayCron + '\'' +
                ", positions='" + positions + '\'' +
                ", summary='" + summary + '\'' +
                ", targetContent='" + targetContent + '\'' +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", style=" + style +
                ", styleVersion=" + styleVersion +
                ", shown=" + shown +
                ", channel='" + channel + '\'' +
                ", extraData=" + (extraData == null ? "null" : extraData.toString()) +
                ", impressionList=" + (impressionList==null ? "null" : impressionList.toString()) +
                '}';
    }

    /**
     * Shallow copy: the new object shares the same ExtraData and impression list. The class
     * implements Cloneable, so super.clone does not throw and the null fallback is not reached.
     */
    @Override
    public MessageEntity clone(){
        MessageEntity message = null;
        try {
            message = (MessageEntity) super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return message;
    }


    @Override
    public int compareTo(@NonNull MessageEntity o) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.startHour);
        dest.writeString(this.endHour);
        dest.writeString(this.displayCron);
        dest.writeString(this.positions);
        dest.writeString(this.summary);
        dest.writeString(this.targetContent);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeInt(this.style);
        dest.writeInt(this.styleVersion);
        // shown travels as one byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.shown ? (byte) 1 : (byte) 0);
        dest.writeString(this.channel);
        // The ExtraData is written with its class name so that readParcelable can recreate it
        // using ExtraData's class loader.
        dest.writeParcelable(this.extraData, flags);
        dest.writeList(this.impressionList);
    }

    public MessageEntity() {
    }

    protected MessageEntity(Parcel in) {
        this.id = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.updateTime = in.readLong();
        this.startHour = in.readString();
        this.endHour = in.readString();
        this.displayCron = in.readString();
        this.positions = in.readString();
        this.summary = in.readString();
        this.targetContent = in.readString();
        this.title = in.readString();
        this.type = in.readInt();
        this.style = in.readInt();
        this.styleVersion = in.readInt();
        this.shown = in.readByte() != 0;
        this.channel = in.readString();
        this.extraData = in.readParcelable(ExtraData.class.getClassLoader());
        // readList fills this fresh list, so after a round trip impressionList is non-null; a list
        // written as null comes back empty.
        this.impressionList = new ArrayList<MessageImpressionEntity>();
        in.readList(this.impressionList, MessageImpressionEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<MessageEntity> CREATOR = new Parcelable.Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel source) {
            return new MessageEntity(source);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };
}
