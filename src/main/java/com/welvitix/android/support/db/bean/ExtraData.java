/*
 * Parcelable holder of a button text and two image URLs, attached to a MessageEntity;
 * getPreloadUrls lists those image URLs that are not empty.
 */
package com.welvitix.android.support.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.common.manager.StringUtils;

import java.util.List;
import java.util.Stack;

public class ExtraData implements Parcelable {
    public String btnText;
    public String icon;
    public String picture;

    /**
     * Returns icon then picture, skipping any that StringUtils treats as empty. With only icon set
     * the list is just [icon], and with neither set it is empty. Stack is a List, and add appends
     * at the end.
     */
    public List<String> getPreloadUrls() {
        Stack<String> urls = new Stack<>();
        if(StringUtils.isNotEmpty(icon)){
            urls.add(icon);
        }
        if(StringUtils.isNotEmpty(picture)){
            urls.add(picture);
        }
        return urls;
    }

    @Override
    public String toString() {
        return "ExtraData{" +
                "btnText='" + btnText + '\'' +
                ", icon='" + icon + '\'' +
                ", picture='" + picture + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor, which reads the same three strings in the
        // same order.
        dest.writeString(this.btnText);
        dest.writeString(this.icon);
        dest.writeString(this.picture);
    }

    public ExtraData() {
    }

    protected ExtraData(Parcel in) {
        this.btnText = in.readString();
        this.icon = in.readString();
        this.picture = in.readString();
    }

    public static final Parcelable.Creator<ExtraData> CREATOR = new Parcelable.Creator<ExtraData>() {
        @Override
        public ExtraData createFromParcel(Parcel source) {
            return new ExtraData(source);
        }

        @Override
        public ExtraData[] newArray(int size) {
            return new ExtraData[size];
        }
    };
}
