/*
 * Bundles the per-channel parameter objects (Gcm, Agoo and Pull) into one Parcelable, which
 * ParamsRegistry supplies to channel init. Builder requires at least one channel to be set. Each
 * nested object is read back with its own class loader, so its own CREATOR rebuilds it.
 */
package cn.uc.com.pushchannel.core.params;

import android.os.Parcel;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.exception.ChannelStateException;
import cn.uc.com.pushchannel.core.utils.b.ObjectUtils;

public class InitParams implements Parcelable {
    private GcmParams gcmParams;
    private AgooParams agooParams;
    private PullParams pullParams;

    public InitParams() {
    }

    /**
     * Reads gcm, agoo and pull in the order writeToParcel writes them. writeParcelable accepts
     * null, so an unset channel comes back as null.
     */
    protected InitParams(Parcel in) {
        gcmParams = in.readParcelable(GcmParams.class.getClassLoader());
        agooParams = in.readParcelable(AgooParams.class.getClassLoader());
        pullParams = in.readParcelable(PullParams.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(gcmParams, flags);
        dest.writeParcelable(agooParams, flags);
        dest.writeParcelable(pullParams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public GcmParams getGcmParams() {
        return gcmParams;
    }

    public PullParams getPullParams() {
        return pullParams;
    }

    /**
     * Precondition: gcmParams must be set, since it is dereferenced without a check and throws
     * NullPointerException when only other channels are configured.
     */
    public String[] getSenderIds() {
        return gcmParams.getPushSenderIds();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        final String lineSeparator = ", ";
        // Any null channel params is printed as "null".
        builder.append("[")
                .append("GcmPamGCMParamsrams:").append(gcmParams).append(lineSeparator)
                .append("mAGOOParams:").append(agooParams).append(lineSeparator)
                .append("mPULLParams:").append(pullParams)
                .append("]");
        return builder.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * No setter here assigns agooParams, so through this builder it stays null, and build
         * passes only if gcm or pull params were set.
         */
        private InitParams params = new InitParams();

        private Builder() {
        }

        public Builder setGcmParams(GcmParams gcmParams) {
            this.params.gcmParams = gcmParams;
            return this;
        }

        public Builder setPullParams(PullParams pullParams) {
            this.params.pullParams = pullParams;
            return this;
        }

        public InitParams build() {
            // Throws ChannelStateException when ObjectUtils.allNull reports all three channel
            // params null.
            if (ObjectUtils.allNull(params.agooParams, params.gcmParams, params.pullParams)) {
                throw new ChannelStateException("At least one channel Params you should choose!");
            }
            return params;
        }
    }

    public static final Creator<InitParams> CREATOR = new Creator<InitParams>() {
        @Override
        public InitParams createFromParcel(Parcel in) {
            return new InitParams(in);
        }

        @Override
        public InitParams[] newArray(int size) {
            return new InitParams[size];
        }
    };
}
