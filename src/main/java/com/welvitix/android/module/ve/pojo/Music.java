/*
 * Describes one entry in the music picker, whether remote, bundled or the empty "no music" choice.
 * It tracks download progress and, once downloaded, the local file path, and it is Parcelable so
 * it can ride inside VideoPreview as the background track.
 */
package com.welvitix.android.module.ve.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Music implements Parcelable {
    public static final int LOCAL_MUSIC_NUM = 3;
    /**
     * Values of downloadState. MusicProvider sets KEY_DOWNLOAD_COMPLETE for bundled tracks and for
     * remote ones found in the cache.
     */
    public static final int KEY_NOT_DOWNLOADED = 0;
    public static final int KEY_DOWNLOAD = 1;
    public static final int KEY_DOWNLOAD_COMPLETE = 2;
    /**
     * Values of source. SOURCE_EMPTY marks the no-music entry, and SOURCE_LOCAL marks a bundled
     * track whose localRawId is its index below LOCAL_MUSIC_NUM.
     */
    public static final int SOURCE_REMOTE = 0;
    public static final int SOURCE_EMPTY = 1;
    public static final int SOURCE_LOCAL = 2;

    public String url;
    public int id;
    public String type;
    public String title;
    public String desc;
    public long duration;
    public int source;
    public boolean isSelect;
    public int downloadState;
    public String localPath;
    public int localRawId;

    public Music() {
    }

    /**
     * localPath is left out of this text, though it is parcelled.
     */
    @Override
    public String toString() {
        return "Music{" +
            "url='" + url + '\'' +
            ", id=" + id +
            ", type='" + type + '\'' +
            ", title='" + title + '\'' +
            ", desc='" + desc + '\'' +
            ", duration=" + duration +
            ", source=" + source +
            ", isSelect=" + isSelect +
            ", downloadState=" + downloadState +
            ", localRawId=" + localRawId +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order url, type, id, which differs from the field
        // declarations. The Parcel constructor reads the same order, so both must change together.
        dest.writeString(this.url);
        dest.writeString(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeLong(this.duration);
        dest.writeInt(this.source);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
        dest.writeInt(this.downloadState);
        dest.writeString(this.localPath);
        dest.writeInt(this.localRawId);
    }

    protected Music(Parcel in) {
        this.url = in.readString();
        this.type = in.readString();
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.duration = in.readLong();
        this.source = in.readInt();
        this.isSelect = in.readByte() != 0;
        this.downloadState = in.readInt();
        this.localPath = in.readString();
        this.localRawId = in.readInt();
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel source) {
            return new Music(source);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };
}
