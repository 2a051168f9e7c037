/*
 * Parcelable creator that rebuilds a ShareAction, Action fields first and then ShareParams,
 * through its Parcel constructor, and allocates ShareAction arrays.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

final class ShareActionCreator implements Parcelable.Creator<ShareAction> {
  @Override
  public final ShareAction createFromParcel(Parcel source) {
    return new ShareAction(source);
  }

  @Override
  public final ShareAction[] newArray(int size) {
    return new ShareAction[size];
  }
}
