/*
 * Parcelable result types that go back through ActService to ActionManager.finish. Result carries
 * the platform name, action id, sequence number, message and an optional PlatformError, and
 * LoginResult adds a UserInfo. Each class writes its fields in a fixed order, and its Parcel
 * constructor reads them back in that same order, with the subclass fields after the parent's.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.uc.share.bean.UserInfo;
import com.uc.share.net.AbstractException.PlatformError;

/**
 * Container class for action results.
 */
public final class ActionRet {

  public static class Result implements Parcelable {

    /**
     * Required by Parcelable; ResultCreator rebuilds a Result from a parcel.
     */
    public static final Creator<Result> CREATOR = new ResultCreator();
    public String platformName;
    public int actionId;
    public int seqNum;
    public String message;
    public PlatformError error;

    /**
     * The read order must match writeToParcel exactly (platformName, actionId, seqNum, message,
     * error); reordering either side corrupts every later field.
     */
    protected Result(Parcel in) {
      this.platformName = in.readString();
      this.actionId = in.readInt();
      this.seqNum = in.readInt();
      this.message = in.readString();
      this.error = in.readParcelable(PlatformError.class.getClassLoader());
    }

    private Result(String platformName, int actionId, int seqNum,String message,
        PlatformError error) {
      this.platformName = platformName;
      this.actionId = actionId;
      this.seqNum = seqNum;
      this.message = message;
      this.error = error;
    }

    /**
     * Builds a result with no error, leaving error null.
     */
    public static Result create(String platformName, int actionId, int seqNum, String message){
      return new Result(platformName, actionId, seqNum, message, null);
    }

    public static Result create(String platformName, int actionId, int seqNum, String message,
        PlatformError error){
      return new Result(platformName, actionId, seqNum, message, error);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.platformName);
      dest.writeInt(this.actionId);
      dest.writeInt(this.seqNum);
      dest.writeString(this.message);
      dest.writeParcelable(this.error, flags);
    }
  }

  public  static class LoginResult extends Result implements Parcelable {

    public UserInfo userInfo;

    /**
     * Hides the parent CREATOR so that a parcelled LoginResult is rebuilt together with its
     * UserInfo.
     */
    public static final Creator<LoginResult> CREATOR = new LoginResultCreator();

    protected LoginResult(Parcel in) {
      // The parent fields are read first because writeToParcel writes them before userInfo.
      super(in);
      this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    private LoginResult(String platformName, int actionId, int seqNum, String message, PlatformError error, UserInfo userInfo) {
      super(platformName, actionId, seqNum, message, null);
      this.userInfo = userInfo;
    }

    /**
     * The created result always has a null error.
     */
    public static LoginResult create(String platformName, int actionId, int seqNum, String message, UserInfo userInfo){
      return new LoginResult(platformName, actionId, seqNum, message, null, userInfo);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeParcelable(this.userInfo, flags);
    }
  }

}
