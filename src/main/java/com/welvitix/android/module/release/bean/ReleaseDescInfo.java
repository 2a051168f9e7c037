/*
 * Holds the descriptive part of a release (package name, title, summary, game labels and main
 * color) and parcels it together with the label id list derived from the labels.
 */
package com.welvitix.android.module.release.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.ve.pojo.GameLabel;

import java.util.ArrayList;
import java.util.List;

public class ReleaseDescInfo implements Parcelable {

    public String mPackageName = "";
    public String mTitle = "";
    public String mSummary = "";
    public ArrayList<GameLabel> mGameLabels = new ArrayList<>();
    public String mMainColor = "";

    public String mReleaseInfoId;

    /**
     * Filled only by getLabelIds, and the parcel carries whatever value it last held.
     */
    private List<Integer> mLabelIds;

    public ReleaseDescInfo() {

    }

    /**
     * Rebuilds mLabelIds from each label's id on every call; for example, labels with ids 4 and 9
     * give [4, 9]. When ListUtils.isListNotEmpty rejects mGameLabels, it returns null and leaves
     * mLabelIds unchanged.
     */
    public List<Integer> getLabelIds() {
        List<Integer> list = null;
        if (ListUtils.isListNotEmpty(mGameLabels)) {
            this.mLabelIds = new ArrayList<>(mGameLabels.size());
            for (GameLabel g : mGameLabels) {
                this.mLabelIds.add(g.id);
            }
            list = this.mLabelIds;
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calling getLabelIds first keeps the written id list in step with mGameLabels.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mReleaseInfoId);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSummary);
        dest.writeList(this.mLabelIds);
        dest.writeTypedList(this.mGameLabels);
        dest.writeString(this.mMainColor);
    }

    /**
     * Reads fields in the write order. Here mLabelIds is always a fresh list, and the string
     * fields come from the parcel in place of the empty defaults.
     */
    protected ReleaseDescInfo(Parcel in) {
        this.mReleaseInfoId = in.readString();
        this.mPackageName = in.readString();
        this.mTitle = in.readString();
        this.mSummary = in.readString();
        this.mLabelIds = new ArrayList<Integer>();
        in.readList(this.mLabelIds, Integer.class.getClassLoader());
        this.mGameLabels = in.createTypedArrayList(GameLabel.CREATOR);
        this.mMainColor = in.readString();
    }

    public static final Parcelable.Creator<ReleaseDescInfo> CREATOR = new Parcelable.Creator<ReleaseDescInfo>() {
        @Override
        public ReleaseDescInfo createFromParcel(Parcel source) {
            return new ReleaseDescInfo(source);
        }

        @Override
        public ReleaseDescInfo[] newArray(int size) {
            return new ReleaseDescInfo[size];
        }
    };
}
