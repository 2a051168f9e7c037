/*
 * A Parcelable with no fields, so it can travel in an Intent or a Binder call. writeToParcel
 * writes nothing and the Parcel constructor reads nothing, which keeps both sides in step.
 */
package cn.uc.com.pushchannel.core.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Params of the agoo channel; it carries no values.
 */
public class AgooParams implements Parcelable {

    public AgooParams() {
    }

    protected AgooParams(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AgooParams> CREATOR = new Creator<AgooParams>() {
        @Override
        public AgooParams createFromParcel(Parcel in) {
            return new AgooParams(in);
        }

        @Override
        public AgooParams[] newArray(int size) {
            return new AgooParams[size];
        }
    };
}
