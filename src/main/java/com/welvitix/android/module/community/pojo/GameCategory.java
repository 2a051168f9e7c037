/*
 * Game category tab with id, name and image URL, parcelable so it can be passed between Android
 * components.
 */
package com.welvitix.android.module.community.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 游戏分类tab
 */

public class GameCategory implements Parcelable {

  public static final Creator<GameCategory> CREATOR = new Creator<GameCategory>() {
    @Override public GameCategory createFromParcel(Parcel in) {
      return new GameCategory(in);
    }

    @Override public GameCategory[] newArray(int size) {
      return new GameCategory[size];
    }
  };

  public int id;
  public String name;
  public String imgUrl;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Field order id, name, imgUrl must match the Parcel constructor; changing one side alone
   * misreads every later field.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeString(this.imgUrl);
  }

  /**
   * Leaves id at 0 and both strings null.
   */
  public GameCategory() {
  }

  protected GameCategory(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.imgUrl = in.readString();
  }
}
