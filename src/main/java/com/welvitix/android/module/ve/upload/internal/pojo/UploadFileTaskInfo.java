/*
 * Parcelable description of one file upload task: the file, its checksum, size, name, path,
 * duration, video id and its list of part records. Three helpers read that part list to report
 * whether every part is uploaded, how many are, and how many exist. writeToParcel and the Parcel
 * constructor must keep the same field order, because the parcel is read back by position.
 */
package com.welvitix.android.module.ve.upload.internal.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件上传任务
 */

public class UploadFileTaskInfo implements Parcelable {
    //最大重试次数
    public static final int MAX_RETRY_NUM = 30;
    //每次重试间隔时间
    public static final int RETRY_DELAY_TIME = 10;
    public String mId;
    public File mFile;
    public String mFileMd5;
    public long mFileSize;
    public String mFileName;
    public String mFilePath;
    public long mDuration;
    public long mVideoId;
    public List<UploadFilePartTaskInfo> mUploadFilePartTaskInfos;

    /**
     * 是否所有分片都已经上传
     */
    public boolean isAllUploadFilePartTaskInfoUploaded() {
        // When ListUtils reports the list empty the answer is false, so a task with no parts is
        // never complete.
        if (ListUtils.isListEmpty(mUploadFilePartTaskInfos)) {
            return false;
        }

        for (UploadFilePartTaskInfo info : mUploadFilePartTaskInfos) {
            // Null entries are skipped, so a list holding only nulls returns true.
            if (info == null) {
                continue;
            }
            if (UploadFilePartTaskInfo.STATUS_UPLOADED != info.status) {
                return false;
            }
        }
        return true;
    }

    /**
     * 已经上传成功的分片数量
     */
    public int uploadFilePartTaskInfoSuccessNum() {
        int count = 0;
        if(!ListUtils.isListEmpty(mUploadFilePartTaskInfos)) {
            for (UploadFilePartTaskInfo info : mUploadFilePartTaskInfos) {
                if (info == null) {
                    continue;
                }
                // Only the value STATUS_UPLOADED counts; any other status, including the default
                // 0, is treated as pending.
                if (UploadFilePartTaskInfo.STATUS_UPLOADED == info.status) {
                    count ++;
                }
            }
        }
        return count;
    }

    /**
     * 分片数量
     */
    public int uploadFilePartTaskInfoNum() {
        // Returns 0 instead of failing when the list is missing or empty.
        return ListUtils.isListEmpty(mUploadFilePartTaskInfos) ? 0 : mUploadFilePartTaskInfos.size();
    }

    public UploadFileTaskInfo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; mFile goes
        // through Java serialization.
        dest.writeString(this.mId);
        dest.writeSerializable(this.mFile);
        dest.writeString(this.mFileMd5);
        dest.writeLong(this.mFileSize);
        dest.writeString(this.mFileName);
        dest.writeString(this.mFilePath);
        dest.writeLong(this.mDuration);
        dest.writeLong(this.mVideoId);
        // The parts are Serializable rather than Parcelable, so writeList stores each one with
        // Java serialization.
        dest.writeList(this.mUploadFilePartTaskInfos);
    }

    protected UploadFileTaskInfo(Parcel in) {
        this.mId = in.readString();
        this.mFile = (File) in.readSerializable();
        this.mFileMd5 = in.readString();
        this.mFileSize = in.readLong();
        this.mFileName = in.readString();
        this.mFilePath = in.readString();
        this.mDuration = in.readLong();
        this.mVideoId = in.readLong();
        // A fresh list is created before readList fills it, so the field is never null after
        // unparceling, even if it was null when written.
        this.mUploadFilePartTaskInfos = new ArrayList<UploadFilePartTaskInfo>();
        in.readList(this.mUploadFilePartTaskInfos, UploadFilePartTaskInfo.class.getClassLoader());
    }

    /**
     * Creator required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<UploadFileTaskInfo> CREATOR = new Creator<UploadFileTaskInfo>() {
        @Override
        public UploadFileTaskInfo createFromParcel(Parcel source) {
            return new UploadFileTaskInfo(source);
        }

        @Override
        public UploadFileTaskInfo[] newArray(int size) {
            return new UploadFileTaskInfo[size];
        }
    };
}
