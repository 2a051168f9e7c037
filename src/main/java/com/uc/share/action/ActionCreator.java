/*
 * Parcelable creator that rebuilds an Action through its Parcel constructor and allocates typed
 * Action arrays during unparcelling.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

final class ActionCreator implements Parcelable.Creator<Action> {
  @Override
  public final Action createFromParcel(Parcel source) {
    return new Action(source);
  }

  @Override
  public final Action[] newArray(int size) {
    return new Action[size];
  }
}
