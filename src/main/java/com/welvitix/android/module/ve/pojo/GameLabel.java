/*
 * Holds one selectable game label, with an id, a name and a selection flag. It is Parcelable, so
 * label lists can pass between screens in bundles and inside VideoRelease.
 */
package com.welvitix.android.module.ve.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GameLabel implements Parcelable {
    public int id;
    public String name;
    public boolean isSelect;

    public GameLabel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the fields in this same order: id, name, then the flag as a
        // byte of 1 or 0. Any new field must go in the same place in both.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    protected GameLabel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GameLabel> CREATOR = new Parcelable.Creator<GameLabel>() {
        @Override
        public GameLabel createFromParcel(Parcel source) {
            return new GameLabel(source);
        }

        @Override
        public GameLabel[] newArray(int size) {
            return new GameLabel[size];
        }
    };

    @Override
    public String toString() {
        return "GameLabel{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
