/*
 * Parcelable holder for one statistics event (action, label, info and code) so that the event can
 * cross process boundaries. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: action, label, info, then code. Otherwise values land in the wrong fields on the
 * other side.
 */
package com.welvitix.android.module.message.stat;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageStatParam implements Parcelable {

    public String action;
    public String label;
    public String info;
    public int code;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        dest.writeString(this.label);
        dest.writeString(this.info);
        dest.writeInt(this.code);
    }

    public MessageStatParam() {
    }

    protected MessageStatParam(Parcel in) {
        this.action = in.readString();
        this.label = in.readString();
        this.info = in.readString();
        this.code = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays when it unparcels them.
     */
    public static final Parcelable.Creator<MessageStatParam> CREATOR = new Parcelable.Creator<MessageStatParam>() {
        @Override
        public MessageStatParam createFromParcel(Parcel source) {
            return new MessageStatParam(source);
        }

        @Override
        public MessageStatParam[] newArray(int size) {
            return new MessageStatParam[size];
        }
    };


    public static MessageStatParam build(String action, String label, int code, String info) {
        MessageStatParam statParam = new MessageStatParam();
        statParam.action = action;
        statParam.label = label;
        statParam.info = info;
        statParam.code = code;
        return statParam;
    }

    /**
     * Without a code, -1 stands for no code, and info is null in both short overloads.
     */
    public static MessageStatParam build(String action, String label) {
        return build(action, label, -1, null);
    }

    public static MessageStatParam build(String action, String label, int code) {
        return build(action, label, code, null);
    }
}
