/*
 * Value object for one request: a request kind, a target platform name and a sequence number,
 * parcelled in that order. isValid reports whether it has both a platform name and a sequence
 * number.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One login or share request on its way to a platform, named by its sequence number.
 */
public class Action implements Parcelable {

  public static final Creator<Action> CREATOR = new ActionCreator();

  /**
   * 0 for login, 1 for share.
   */
  private int actionId;
  private String platformName;
  private int seqNum;

  public Action(int actionId, String platformName, int seqNum) {
    this.actionId = actionId;
    this.platformName = platformName;
    this.seqNum = seqNum;
  }

  /**
   * Reads must follow the write order in writeToParcel (int, string, int); changing one side alone
   * shifts every field.
   */
  protected Action(Parcel in) {
    this.actionId = in.readInt();
    this.platformName = in.readString();
    this.seqNum = in.readInt();
  }

  /**
   * Sequence numbers start at 1, so a missing one (0) makes the action invalid.
   */
  public boolean isValid() {
    return !TextUtils.isEmpty(platformName) && seqNum > 0;
  }

  /**
   * The sequence number, the key under which the action is tracked until its result comes back.
   */
  public final int getActionId() {
    return seqNum;
  }

  /**
   * Same value as getActionId; getType is the method that returns the 0 or 1 kind.
   */
  public final int getId() {
    return seqNum;
  }

  public final int getType() {
    return actionId;
  }

  public final String getPlatformName() {
    return platformName;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.actionId);
    dest.writeString(this.platformName);
    dest.writeInt(this.seqNum);
  }
}
