/*
 * Base for runtime exceptions that carry structured error data in a parcelable PlatformError: a
 * platform name, a platform-side error code and message, and the library's own error code and
 * message. Every constructor funnels into the six-argument one, which passes the message and cause
 * to super and then fills the PlatformError. Subclasses supply a default error code through
 * getErrorCode(), which is used whenever the caller passes 0. The getters read back from the
 * PlatformError, and toString prints it in place of the usual exception text.
 */
package com.uc.share.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 异常类
 */

public abstract class AbstractException extends RuntimeException {

    /**
     * Field initialisers run after super(...) returns but before the rest of the constructor body,
     * so this object already exists when the six-argument constructor fills it.
     */
    private PlatformError platformErrorInfo = new PlatformError();

    /**
     * Message only: empty platform name, DEFAULT_PLATFORM_ERROR_CODE, empty platform message, no
     * cause, and the error code taken from the subclass.
     */
    public AbstractException(String errorMsg) {
        this("", PlatformError.DEFAULT_PLATFORM_ERROR_CODE, "", errorMsg, null);
    }

    public AbstractException(String platformName,
                             String errorMsg) {
        this(platformName, PlatformError.DEFAULT_PLATFORM_ERROR_CODE, "", errorMsg, null);
    }


    /**
     * An explicit errCode that is non-zero overrides the subclass default; passing 0 falls back to
     * getErrorCode().
     */
    public AbstractException(String platformName, String errorMsg, int errCode) {
        this(platformName, PlatformError.DEFAULT_PLATFORM_ERROR_CODE, "", errorMsg, errCode, null);
    }

    public AbstractException(String platformName,
                             int platformErrorCode,
                             String platformErrorMsg,
                             String errorMsg) {

        this(platformName, platformErrorCode, platformErrorMsg, errorMsg, null);
    }


    public AbstractException(String platformName,
                             String errorMsg,
                             Throwable throwable) {
        this(platformName, PlatformError.DEFAULT_PLATFORM_ERROR_CODE, "", errorMsg, throwable);
    }

    public AbstractException(String platformName,
                             int platformErrorCode,
                             String platformErrorMsg,
                             String errorMsg,
                             Throwable throwable) {
        // Passes 0 as the error code, so the subclass default from getErrorCode() is used.
        this(platformName, platformErrorCode, platformErrorMsg, errorMsg, 0, throwable);
    }

    public AbstractException(String platformName,
                             int platformErrorCode,
                             String platformErrorMsg,
                             String errorMsg,
                             int errorCode,
                             Throwable throwable) {
        // errorMsg also becomes the Throwable message, so getMessage() and getErrorMsg() return
        // the same text.
        super(errorMsg, throwable);

        platformErrorInfo.setPlatformName(platformName);
        platformErrorInfo.setPlatformErrorCode(platformErrorCode);
        platformErrorInfo.setPlatformErrorMsg(platformErrorMsg);

        platformErrorInfo.setErrorMsg(errorMsg);

        // 0 means "not given". For example, errorCode 0 leads to setErrorCode(getErrorCode()).
        // That override runs before the subclass's own field initialisers, so it sees default
        // values for any subclass fields it reads.
        if (errorCode != 0) {
            platformErrorInfo.setErrorCode(errorCode);
        } else {
            platformErrorInfo.setErrorCode(getErrorCode());
        }
    }

    public AbstractException(String platformName,
                             Throwable throwable) {
        // errorMsg is null here, so both getMessage() and getErrorMsg() return null.
        this(platformName, PlatformError.DEFAULT_PLATFORM_ERROR_CODE, "", null, throwable);
    }


    /**
     * Subclass-specific code, used when the constructor receives errorCode 0.
     */
    public abstract int getErrorCode();

    public String getErrorMsg() {
        return platformErrorInfo.getErrorMsg();
    }

    public int getPlatformErrorCode() {
        return platformErrorInfo.getPlatformErrorCode();

    }


    /**
     * Returns the live object rather than a copy, so changes made through it show up in this
     * exception's getters.
     */
    public PlatformError getPlatformErrorInfo() {
        return platformErrorInfo;

    }


    public String getPlatformErrorMsg() {
        return platformErrorInfo.getPlatformErrorMsg();
    }

    public String getPlatformName() {
        return platformErrorInfo.getPlatformName();

    }

    /**
     * Replaces Throwable.toString, so logging the exception prints the PlatformError fields
     * instead of the class name and message.
     */
    @Override
    public String toString() {
        return platformErrorInfo.toString();

    }


    /**
     * Parcelable holder for the error details, so they can cross component boundaries without
     * sending the exception itself.
     */
    public static class PlatformError implements Parcelable {
        /**
         * Sentinel stored when the caller supplies no platform-side code.
         */
        public static final int DEFAULT_PLATFORM_ERROR_CODE = 123456;

        /**
         * Stays 0 until setErrorCode runs.
         */
        private int errorCode;
        private String errorMsg;
        private String platformName = "";
        private int platformErrorCode = DEFAULT_PLATFORM_ERROR_CODE;
        private String platformErrorMsg = "";

        public PlatformError() {
        }

        /**
         * Field order is int, string, string, int, string, matching writeToParcel exactly; both
         * methods must change together.
         */
        protected PlatformError(Parcel in) {
            errorCode = in.readInt();
            errorMsg = in.readString();
            platformName = in.readString();
            platformErrorCode = in.readInt();
            platformErrorMsg = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(errorCode);
            dest.writeString(errorMsg);
            dest.writeString(platformName);
            dest.writeInt(platformErrorCode);
            dest.writeString(platformErrorMsg);
        }


        public static final Creator<PlatformError> CREATOR = new Creator<PlatformError>() {
            @Override
            public PlatformError createFromParcel(Parcel in) {
                return new PlatformError(in);
            }

            @Override
            public PlatformError[] newArray(int size) {
                return new PlatformError[size];
            }
        };


        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public int getPlatformErrorCode() {
            return platformErrorCode;
        }

        public String getPlatformErrorMsg() {
            return platformErrorMsg;
        }

        public String getPlatformName() {
            return platformName;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setPlatformErrorCode(int platformErrorCode) {
            this.platformErrorCode = platformErrorCode;
        }

        public void setPlatformErrorMsg(String platformErrorMsg) {
            this.platformErrorMsg = platformErrorMsg;
        }

        public void setPlatformName(String platformName) {
            this.platformName = platformName;
        }

        @Override
        public String toString() {
            return "PlatformError{" +
                    "errorCode=" + errorCode +
                    ", errorMsg='" + errorMsg + '\'' +
                    ", platformName='" + platformName + '\'' +
                    ", platformErrorCode=" + platformErrorCode +
                    ", platformErrorMsg='" + platformErrorMsg + '\'' +
                    '}';
        }

    }
}
