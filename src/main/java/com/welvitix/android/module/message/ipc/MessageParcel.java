/*
 * Carries a message's id and type between processes as a Parcelable. MessagePerformer builds one
 * per message, and MessageMonitor reads the id back to load the entity. Because compareTo always
 * returns 0, every instance compares equal to every other.
 */
package com.welvitix.android.module.message.ipc;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class MessageParcel implements Parcelable, Comparable<MessageParcel> {
    public int id;
    public int type;

    public MessageParcel(int id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull MessageParcel message) {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeInt(type);
    }

    public static final Creator<MessageParcel> CREATOR = new Creator<MessageParcel>() {
        @Override
        public MessageParcel createFromParcel(Parcel parcel) {
            return new MessageParcel(parcel);
        }

        @Override
        public MessageParcel[] newArray(int size) {
            return new MessageParcel[size];
        }
    };

    /**
     * Used by CREATOR; the read order mirrors writeToParcel.
     */
    protected MessageParcel(Parcel parcel) {
        id = parcel.readInt();
        type = parcel.readInt();
    }

}
