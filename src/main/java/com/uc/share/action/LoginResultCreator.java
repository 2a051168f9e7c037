/*
 * Parcelable creator that rebuilds an ActionRet.LoginResult, parent fields first and then
 * UserInfo, through its Parcel constructor, and allocates LoginResult arrays.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginResultCreator implements Parcelable.Creator<ActionRet.LoginResult> {
  @Override
  public final ActionRet.LoginResult createFromParcel(Parcel source) {
    return new ActionRet.LoginResult(source);
  }

  @Override
  public final ActionRet.LoginResult[] newArray(int size) {
    return new ActionRet.LoginResult[size];
  }
}
