/*
 * An Action that also carries ShareParams, written to the parcel after the Action fields and read
 * back in the same order.
 */
package com.uc.share.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.uc.share.bean.ShareParams;

/**
 * Class describes a share action together with its share parameters.
 */
public class ShareAction extends Action {
  public static final Creator<ShareAction> CREATOR = new ShareActionCreator();

  private ShareParams shareParams = null;

  public ShareAction(int actionId, String platformName,int seqNum, ShareParams params){
    super(actionId, platformName, seqNum);
    this.shareParams = params;
  }

  protected ShareAction(Parcel in) {
    super(in);
    // This is read after super so that it lines up with writeToParcel.
    this.shareParams = in.readParcelable(ShareParams.class.getClassLoader());
  }

  /**
   * A share action is usable only with parameters, so ActionManager.start skips one whose params
   * are null.
   */
  @Override
  public final boolean isValid() {
    return super.isValid() && shareParams != null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public final ShareParams getShareParams() {
    return shareParams;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeParcelable(this.shareParams, flags);
  }
}
