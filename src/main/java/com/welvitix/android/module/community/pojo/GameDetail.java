/*
 * Game detail page data: the game plus its latest and popular video post lists, parcelable for
 * passing between components. isTypePopular classifies item types from LocalItemType.
 */
package com.welvitix.android.module.community.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.List;

/**
 * 游戏详情
 */

public class GameDetail implements Parcelable {

  public Game game;
  public List<VideoPost> latest;
  public List<VideoPost> popular;

  public GameDetail() {
  }

  /**
   * True only for STYLE_GAME_POPULAR (-3) and STYLE_GAME_POPULAR_WITH_TITLE (-4); for example -2,
   * the latest-video header, returns false.
   */
  public static boolean isTypePopular(int type) {
    return type == LocalItemType.STYLE_GAME_POPULAR
        || type == LocalItemType.STYLE_GAME_POPULAR_WITH_TITLE;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes game, then latest, then popular, the order the Parcel constructor reads; a null list is
   * read back as null, not empty.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.game, flags);
    dest.writeTypedList(this.latest);
    dest.writeTypedList(this.popular);
  }

  protected GameDetail(Parcel in) {
    this.game = in.readParcelable(Game.class.getClassLoader());
    this.latest = in.createTypedArrayList(VideoPost.CREATOR);
    this.popular = in.createTypedArrayList(VideoPost.CREATOR);
  }

  public static final Creator<GameDetail> CREATOR = new Creator<GameDetail>() {
    @Override public GameDetail createFromParcel(Parcel source) {
      return new GameDetail(source);
    }

    @Override public GameDetail[] newArray(int size) {
      return new GameDetail[size];
    }
  };
}
