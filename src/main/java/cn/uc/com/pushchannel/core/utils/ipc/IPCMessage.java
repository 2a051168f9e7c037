/*
 * Parcelable message that carries an int type and an optional Bundle between processes. Builder
 * fills both, writeToParcel flattens them, and CREATOR rebuilds them through the private Parcel
 * constructor. The typed getters read from the Bundle and fall back to null or zero when no Bundle
 * was ever attached.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ipc message
 */
public class IPCMessage implements Parcelable {

    private int type;

    private Bundle data;

    public IPCMessage() {

    }

    private IPCMessage(Parcel in) {

        // Fields are read in the same order writeToParcel writes them, type then Bundle; changing
        // one side without the other corrupts every message.
        type = in.readInt();
        data = in.readBundle();

    }

    public int getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }

    public String getString(String key) {
        return data != null ? data.getString(key) : null;
    }

    public int getInt(String key) {
        // The Bundle also returns 0 for a missing key, so a stored 0 and an absent value look the
        // same to callers.
        return data != null ? data.getInt(key) : 0;
    }

    public long getLong(String key) {
        return data != null ? data.getLong(key) : 0l;
    }

    public Parcelable getParcelable(String key, Class loader) {
        Parcelable result = null;
        if (data != null) {
            // The Bundle needs a class loader that can see the Parcelable's class before it
            // unpacks it, so the caller passes a class whose loader can do that.
            data.setClassLoader(loader.getClassLoader());
            result = data.getParcelable(key);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(type);
        dest.writeBundle(data);

    }

    /**
     * Creator
     */
    public static final Creator<IPCMessage> CREATOR = new Creator<IPCMessage>() {

        @Override
        public IPCMessage createFromParcel(Parcel source) {
            return createMessage(source);
        }

        @Override
        public IPCMessage[] newArray(int size) {
            return createMessageArray(size);
        }

        public IPCMessage createMessage(Parcel source) {

            return new IPCMessage(source);
        }

        public IPCMessage[] createMessageArray(int size) {
            return new IPCMessage[size];
        }

    };

    /**
     * Builder of message
     */
    public static class Builder {

        private int type;

        private Bundle data;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Creates the Bundle on the first put, so a message built with only a type carries a null
         * Bundle.
         */
        private void checkBundle() {
            if (data == null) {
                data = new Bundle();
            }
        }

        public Builder putString(String key, String value) {
            checkBundle();
            data.putString(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            checkBundle();
            data.putInt(key, value);
            return this;
        }

        public Builder putBundle(String key, Bundle value) {
            checkBundle();
            data.putBundle(key, value);
            return this;
        }

        public Builder putParcelable(String key, Parcelable value) {
            checkBundle();
            data.putParcelable(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            checkBundle();
            data.putLong(key, value);
            return this;
        }

        public IPCMessage build() {
            IPCMessage message = new IPCMessage();
            message.type = type;
            // The message shares this Bundle rather than a copy, so puts made on the same Builder
            // after build also appear in the message already returned.
            message.data = data;
            return message;
        }

    }
}
