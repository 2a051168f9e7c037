/*
 * Parcelable creator that rebuilds an ActionRet.Result through its Parcel constructor and
 * allocates Result arrays of the requested size.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

final class ResultCreator implements Parcelable.Creator<ActionRet.Result> {
  @Override
  public final ActionRet.Result createFromParcel(Parcel source) {
    return new ActionRet.Result(source);
  }

  @Override
  public final ActionRet.Result[] newArray(int size) {
    return new ActionRet.Result[size];
  }
}
