/*
 * Parcelable pair of debug flags, enabled and verbose, which are written and read as one byte each
 * in that order.
 */
package cn.uc.com.pushchannel.core.params;

import android.os.Parcel;
import android.os.Parcelable;

public class DebugParams implements Parcelable {
    /**
     * Both constructors assign both flags, so these initial values never survive construction.
     */
    private boolean enabled = true;
    private boolean verbose = false;

    /**
     * Reads enabled and then verbose, matching writeToParcel, and any nonzero byte means true.
     * Changing the order on only one side would swap the flags across processes.
     */
    protected DebugParams(Parcel in) {
        enabled = in.readByte() != 0;
        verbose = in.readByte() != 0;
    }

    /**
     * Parameter order is (enabled, verbose) even though verbose is assigned first.
     */
    public DebugParams(boolean enabled, boolean verbose) {
        this.verbose = verbose;
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getVerbose() {
        return verbose;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (verbose ? 1 : 0));
    }

    public static final Creator<DebugParams> CREATOR = new Creator<DebugParams>() {
        @Override
        public DebugParams createFromParcel(Parcel in) {
            return new DebugParams(in);
        }

        @Override
        public DebugParams[] newArray(int size) {
            return new DebugParams[size];
        }
    };

}
