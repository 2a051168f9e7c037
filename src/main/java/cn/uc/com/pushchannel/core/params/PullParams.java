/*
 * Carries the Pull channel schedule in milliseconds (first pull time, retry delay and pull
 * interval), built through Builder and sent across processes as a Parcelable.
 */
package cn.uc.com.pushchannel.core.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 初始化信息只有一个时间
 */
public class PullParams implements Parcelable {
    /**
     * Stays 0 unless set through the setter or the builder.
     */
    private long firstPullMillis;
    /**
     * 600 * 1000 = 600,000 ms, ten minutes. No setter changes it, so it keeps this value unless a
     * Parcel carries another.
     */
    private long retryDelayMillis = 600 * 1000L;
    /**
     * 3600 * 1000 = 3,600,000 ms, one hour; Builder.setInterval overrides it.
     */
    private long pullIntervalMillis = 3600 * 1000L;

    public PullParams() {
    }

    /**
     * Parcel order is retry delay, interval, then first pull time, not declaration order, and it
     * must match writeToParcel.
     */
    protected PullParams(Parcel in) {
        retryDelayMillis = in.readLong();
        pullIntervalMillis = in.readLong();
        firstPullMillis = in.readLong();
    }

    public long getFirstPullMillis() {
        return firstPullMillis;
    }

    public void setFirstPullMillis(long firstPullMilis) {
        this.firstPullMillis = firstPullMilis;
    }

    public long getPullIntervalMillis() {
        return pullIntervalMillis;
    }

    public long getRetryDelayMillis() {
        return retryDelayMillis;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(retryDelayMillis);
        dest.writeLong(pullIntervalMillis);
        dest.writeLong(firstPullMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        final String lineSeparator = ", ";
        builder.append("[")
                .append("mRetryDelayMillis:").append(retryDelayMillis).append(lineSeparator)
                .append("mPullIntervalMillis:").append(pullIntervalMillis).append(lineSeparator)
                .append("mFirstPullMillis:").append(firstPullMillis)
                .append("]");
        return builder.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * build returns this same instance without checks, so any values, including 0 or
         * negatives, pass through, and setter calls after build change the object already
         * returned.
         */
        private PullParams params = new PullParams();

        private Builder() {
        }

        public Builder setFirstPullMillis(long nextPullMillis) {
            params.setFirstPullMillis(nextPullMillis);
            return this;
        }

        public Builder setInterval(long pullIntervalMillis) {
            params.pullIntervalMillis = pullIntervalMillis;
            return this;
        }

        public PullParams build() {
            return params;
        }
    }

    public static final Creator<PullParams> CREATOR = new Creator<PullParams>() {
        @Override
        public PullParams createFromParcel(Parcel in) {
            return new PullParams(in);
        }

        @Override
        public PullParams[] newArray(int size) {
            return new PullParams[size];
        }
    };
}
