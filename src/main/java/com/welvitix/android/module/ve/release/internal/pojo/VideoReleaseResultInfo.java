/*
 * Tracks the outcome of one release: mResId and mVideoId, status codes for each step, counts of
 * uploaded parts, timing fields and the resulting VideoPost. Each step check needs a positive id
 * as well as STATUS_SUCCESS. shouldCreateVideoPost needs both the cover and merge checks to pass.
 * ReleaseProgress reads these checks and the part counts to compute progress.
 */
package com.welvitix.android.module.ve.release.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.module.community.pojo.base.VideoPost;

public class VideoReleaseResultInfo implements Parcelable {

    /**
     * Step status code. A step field left at 0 counts as neither success nor fail.
     */
    public static final int STATUS_SUCCESS = 0x01;

    public static final int STATUS_FAIL = 0x02;

    public static final int RETRY_DELAY_TIME = 10;

    public static final int MAX_RETRY_NUM = 10;

    public long mVideoId;

    public long mResId;

    public VideoPost mVideoPost;

    public int mStatus;

    public int mCoverFileUploadStatus;

    public int mGetVideoFilePartInfoStatus;

    public int mMergeVideoFileStatus;

    /**
     * ReleaseProgress uses these counts and divides by mFilePartUploadTotalNum only when it is
     * above zero.
     */
    public int mFilePartUploadSuccessNum;

    public int mFilePartUploadTotalNum;

    public long mStartTime;

    public long mEndTime;

    public long mSpendTime;

    /**
     * True only when both the cover upload and the video merge have passed, each requiring its id
     * as well as its status.
     */
    public boolean shouldCreateVideoPost() {
        return isCoverFileUploadSuccess() && isMergeVideoFileSuccess();
    }

    /**
     * Compares mStatus with 6 rather than STATUS_SUCCESS. ReleaseProgress treats a true result as
     * full progress.
     */
    public boolean isComplete() {
        return (6 == mStatus);
    }

    public boolean isGetVideoFilePartInfoSuccess() {
        return STATUS_SUCCESS == mGetVideoFilePartInfoStatus;
    }

    public boolean isCoverFileUploadSuccess() {
        // A success status is not enough on its own: status 0x01 with mResId still 0 returns
        // false.
        return (mResId >0 ) && STATUS_SUCCESS == mCoverFileUploadStatus;
    }

    public boolean isMergeVideoFileSuccess() {
        return (mVideoId > 0) && STATUS_SUCCESS == mMergeVideoFileStatus;
    }

    public VideoReleaseResultInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mVideoId);
        dest.writeLong(this.mResId);
        // mVideoPost may be null; readParcelable then returns null.
        dest.writeParcelable(this.mVideoPost, flags);
        dest.writeInt(this.mStatus);
        dest.writeInt(this.mCoverFileUploadStatus);
        dest.writeInt(this.mGetVideoFilePartInfoStatus);
        dest.writeInt(this.mMergeVideoFileStatus);
        dest.writeInt(this.mFilePartUploadSuccessNum);
        dest.writeInt(this.mFilePartUploadTotalNum);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeLong(this.mSpendTime);
    }

    /**
     * Fields come back in write order, so a new field must be added at the same place in both
     * methods.
     */
    protected VideoReleaseResultInfo(Parcel in) {
        this.mVideoId = in.readLong();
        this.mResId = in.readLong();
        this.mVideoPost = in.readParcelable(VideoPost.class.getClassLoader());
        this.mStatus = in.readInt();
        this.mCoverFileUploadStatus = in.readInt();
        this.mGetVideoFilePartInfoStatus = in.readInt();
        this.mMergeVideoFileStatus = in.readInt();
        this.mFilePartUploadSuccessNum = in.readInt();
        this.mFilePartUploadTotalNum = in.readInt();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mSpendTime = in.readLong();
    }

    public static final Creator<VideoReleaseResultInfo> CREATOR = new Creator<VideoReleaseResultInfo>() {
        @Override
        public VideoReleaseResultInfo createFromParcel(Parcel source) {
            return new VideoReleaseResultInfo(source);
        }

        @Override
        public VideoReleaseResultInfo[] newArray(int size) {
            return new VideoReleaseResultInfo[size];
        }
    };
}
