/*
 * Holds the title, summary, package name, main colour and game labels a user attaches to a video
 * release, and parcels them. getLabelIds derives the label ids from mGameLabels and caches them in
 * mLabelIds. writeToParcel writes that cached list, so the ids are carried only if getLabelIds ran
 * after the labels were last set. A no-arg instance starts with empty strings and an empty label
 * list.
 */
package com.welvitix.android.module.ve.release.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.ve.pojo.GameLabel;

import java.util.ArrayList;
import java.util.List;

public class VideoReleaseDescInfo implements Parcelable {

    public String mVideoReleaseInfoId;

    public String mPackageName = "";
    public String mTitle = "";
    public String mSummary = "";
    /**
     * Cache filled by getLabelIds. It stays null on a new object until that call.
     */
    private List<Integer> mLabelIds;

    public ArrayList<GameLabel> mGameLabels = new ArrayList<>();

    public String mMainColor = "";

    public VideoReleaseDescInfo() {

    }

    /**
     * Rebuilds the list on each call; for example, labels with ids 3 and 7 give [3, 7]. When
     * ListUtils reports mGameLabels as empty, it returns null and leaves any earlier cached list
     * in place.
     */
    public List<Integer> getLabelIds() {
        if (ListUtils.isListNotEmpty(mGameLabels)) {
            mLabelIds = new ArrayList<Integer>(mGameLabels.size());
            for (GameLabel gameLabel : mGameLabels) {
                mLabelIds.add(gameLabel.id);
            }
            return mLabelIds;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mVideoReleaseInfoId);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSummary);
        dest.writeList(this.mLabelIds);
        dest.writeTypedList(this.mGameLabels);
        dest.writeString(this.mMainColor);
    }

    protected VideoReleaseDescInfo(Parcel in) {
        this.mVideoReleaseInfoId = in.readString();
        this.mPackageName = in.readString();
        this.mTitle = in.readString();
        this.mSummary = in.readString();
        // readList fills an existing list, so one is created first. After unparceling, mLabelIds
        // is non-null.
        this.mLabelIds = new ArrayList<Integer>();
        in.readList(this.mLabelIds, Integer.class.getClassLoader());
        // Pairs with writeTypedList above and uses GameLabel.CREATOR to rebuild each element.
        this.mGameLabels = in.createTypedArrayList(GameLabel.CREATOR);
        this.mMainColor = in.readString();
    }

    public static final Creator<VideoReleaseDescInfo> CREATOR = new Creator<VideoReleaseDescInfo>() {
        @Override
        public VideoReleaseDescInfo createFromParcel(Parcel source) {
            return new VideoReleaseDescInfo(source);
        }

        @Override
        public VideoReleaseDescInfo[] newArray(int size) {
            return new VideoReleaseDescInfo[size];
        }
    };
}
