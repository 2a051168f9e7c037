/*
 * Holds the settings for the Gcm channel: the push sender ids, a controller group sender id, two
 * intervals in milliseconds, and the extras key for the message body. Instances come from Builder,
 * whose build checks the sender-id fields, or are rebuilt from a Parcel through CREATOR. The
 * Parcel constructor and writeToParcel must keep the same field order.
 */
package cn.uc.com.pushchannel.core.params;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.uc.com.pushchannel.core.exception.ChannelStateException;
import cn.uc.com.pushchannel.core.utils.b.NumberParser;

public class GcmParams implements Parcelable {

    private String[] pushSenderIds;
    private String controllerGroupSenderId;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private long sendUpStreamInterval = 60 * 60 * 1000L;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    private long refreshInterval = 24 * 60 * 60 * 1000L;
    private String extraBodyKey = "body";

    public GcmParams() {
    }

    /**
     * Reads sender ids, group sender id, upstream interval, refresh interval and body key, the
     * same order writeToParcel writes them.
     */
    protected GcmParams(Parcel in) {
        pushSenderIds = in.createStringArray();
        controllerGroupSenderId = in.readString();
        sendUpStreamInterval = in.readLong();
        refreshInterval = in.readLong();
        extraBodyKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(pushSenderIds);
        dest.writeString(controllerGroupSenderId);
        dest.writeLong(sendUpStreamInterval);
        dest.writeLong(refreshInterval);
        dest.writeString(extraBodyKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show through in this
     * object.
     */
    public String[] getPushSenderIds() {
        return pushSenderIds;
    }

    public String getControllerGroupSenderId() {
        return controllerGroupSenderId;
    }

    public long getSendUpStreamInterval() {
        return sendUpStreamInterval;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public String getExtraBodyKey() {
        return extraBodyKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        final String lineSeparator = ", ";
        builder.append("[")
                .append("mPushSenderIds:").append(pushSenderIds == null ? "null" : pushSenderIds.toString()).append(lineSeparator)
                .append("mControllerGroupSenderId:").append(controllerGroupSenderId).append(lineSeparator)
                .append("mSendUpStreamInterval:").append(sendUpStreamInterval).append(lineSeparator)
                .append("mRefreshInterval:").append(refreshInterval).append(lineSeparator)
                .append("mExtraBodyKey:").append(extraBodyKey)
                .append("]");
        return builder.toString();
    }

    public static class Builder {
        /**
         * Each Builder wraps one GcmParams. Setters write its fields directly, and build returns
         * that same instance, so setter calls after build change the object already returned.
         */
        private GcmParams params = new GcmParams();

        private Builder() {
        }

        public Builder setPushSenderIds(String[] pushSenderIds) {
            this.params.pushSenderIds = pushSenderIds;
            return this;
        }

        public Builder setControllerGroupSenderId(String controllerGroupSenderId) {
            this.params.controllerGroupSenderId = controllerGroupSenderId;
            return this;
        }

        public Builder setSendUpStreamInterval(long sendUpStreamInterval) {
            this.params.sendUpStreamInterval = sendUpStreamInterval;
            return this;
        }

        public Builder setRefreshInterval(long refreshInterval) {
            this.params.refreshInterval = refreshInterval;
            return this;
        }

        public Builder setExtraBodyKey(String extraBodyKey) {
            this.params.extraBodyKey = extraBodyKey;
            return this;
        }

        /**
         * Only the two sender-id fields are checked; the intervals and the body key are accepted
         * as set, including zero, negative or null values.
         */
        public GcmParams build() {
            // Throws ChannelStateException when controllerGroupSenderId is null or empty, or when
            // NumberParser.anyEmpty flags pushSenderIds.
            if (TextUtils.isEmpty(params.controllerGroupSenderId) || NumberParser.anyEmpty(params.pushSenderIds)) {
                throw new ChannelStateException("Please check GcmParams, someone is null or empty!");
            }
            return params;
        }
    }

    public static final Creator<GcmParams> CREATOR = new Creator<GcmParams>() {
        @Override
        public GcmParams createFromParcel(Parcel in) {
            return new GcmParams(in);
        }

        @Override
        public GcmParams[] newArray(int size) {
            return new GcmParams[size];
        }
    };
}
