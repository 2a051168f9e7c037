/*
 * Records the outcome of one release attempt: a status code, a resource id, the resulting picture
 * post, and the start, end and elapsed times. It also holds retry limits as constants and parcels
 * its fields in a fixed order.
 */
package com.welvitix.android.module.release.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReleaseResultInfo implements Parcelable {

    public static final int MAX_RETRY_NUM = 10;
    public static final int RETRY_DELAY_TIME = 10;
    /**
     * Success codes are 1 and 2 and failure codes are 11 and 12; the default status of 0 matches
     * none of them.
     */
    public static final int STATUS_UPLOAD_FILE_SUCCESS = 1;
    public static final int STATUS_POST_SUCCESS = 2;
    public static final int STATUS_UPLOAD_FILE_FAIL = 11;
    public static final int STATUS_POST_FAIL = 12;

    public long mResId;
    public PicturePost mPicturePost;
    public int mStatus;
    public long mStartTime;
    public long mEndTime;
    public long mSpendTime;




    /**
     * True only after the post step has succeeded; a success of the upload step alone still
     * reports false.
     */
    public boolean isComplete(){
        return mStatus==STATUS_POST_SUCCESS;
    }

    /**
     * Checks for exactly status 1, so it turns false once mStatus advances to STATUS_POST_SUCCESS.
     */
    public boolean isUploadFileSuccess(){
        return mStatus==STATUS_UPLOAD_FILE_SUCCESS;
    }

    public ReleaseResultInfo() {

    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mResId);
        // The nested post may be null; writeParcelable records that, and the reader then gets null
        // back.
        dest.writeParcelable(this.mPicturePost, flags);
        dest.writeInt(this.mStatus);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeLong(this.mSpendTime);
    }

    protected ReleaseResultInfo(Parcel in) {
        this.mResId = in.readLong();
        this.mPicturePost = in.readParcelable(PicturePost.class.getClassLoader());
        this.mStatus = in.readInt();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mSpendTime = in.readLong();
    }

    public static final Parcelable.Creator<ReleaseResultInfo> CREATOR = new Parcelable.Creator<ReleaseResultInfo>() {
        @Override
        public ReleaseResultInfo createFromParcel(Parcel source) {
            return new ReleaseResultInfo(source);
        }

        @Override
        public ReleaseResultInfo[] newArray(int size) {
            return new ReleaseResultInfo[size];
        }
    };
}
