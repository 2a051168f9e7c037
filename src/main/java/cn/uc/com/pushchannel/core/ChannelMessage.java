/*
 * A Parcelable push message carrying a channel name, body, source id and extra. It is built
 * through a Builder or rebuilt from a Parcel, which lets it cross processes inside an IPC message.
 */
package cn.uc.com.pushchannel.core;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.utils.b.DebugAssert;
import cn.uc.com.pushchannel.core.utils.b.NumberParser;

import java.util.Locale;

public class ChannelMessage implements Parcelable {

    public static final Creator<ChannelMessage> CREATOR = new Creator<ChannelMessage>() {
        @Override
        public ChannelMessage createFromParcel(Parcel in) {
            return new ChannelMessage(in);
        }

        @Override
        public ChannelMessage[] newArray(int size) {
            return new ChannelMessage[size];
        }
    };

    private String channelName;
    private String body;
    private String sourceId;
    /**
     * sourceId and extra are only set from a Parcel; the Builder fills only channelName and body,
     * so built messages carry null in these two fields.
     */
    private String extra;

    private ChannelMessage() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: channel name, source id, extra,
     * body. Changing one order without the other would swap fields after the message crosses a
     * process.
     */
    protected ChannelMessage(Parcel in) {
        channelName = in.readString();
        sourceId = in.readString();
        extra = in.readString();
        body = in.readString();
    }

    public String getChannelName() {
        return channelName;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelName);
        dest.writeString(sourceId);
        dest.writeString(extra);
        dest.writeString(body);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append("mChannelName:").append(channelName).append("").append(sourceId)
                .append("").append(extra).append("mMsgBody:").append(body).append("]");
        return sb.toString();
    }


    public static Builder newBuilder(String channelName) {
        return new Builder(channelName);
    }

    public static class Builder {

        /**
         * One instance is shared by every call, and build returns this same object, so calling
         * withBody after build changes a message already handed out.
         */
        private ChannelMessage message;

        private Builder(String channelName) {
            message = new ChannelMessage();
            message.channelName = channelName;
        }

        public Builder withBody(String val) {
            message.body = val;
            return this;
        }

        public ChannelMessage build() {
            // Asserts that NumberParser.anyEmpty does not report channelName as empty, and puts
            // the offending name into the assertion message.
            DebugAssert.assertCondition(!NumberParser.anyEmpty(new String[]{message.channelName}),
                    String.format(Locale.getDefault(), "channelName:%s", message.channelName));
            return message;
        }

    }

}
