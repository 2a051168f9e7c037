/*
 * One choice in the screen recorder's game picker: a server game, a locally installed APK, or the
 * add-game entry, told apart by type. Each constructor fills at most one of game and
 * installAPKInfo, and the other stays null.
 */
package com.welvitix.android.module.community.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.module.community.pojo.base.Game;

/**
 * Game or APK
 */

public class ScreenRecorderChooseGame implements Parcelable {

  public static final int TYPE_FROM_LOCAL = 1;
  public static final int TYPE_FROM_GAME = 2;
  public static final int TYPE_ADD_GAME = 3;

  /**
   * Shared instance with type 3 and both payloads null; a copy read back from a Parcel is a new
   * object, so match it by type rather than by reference.
   */
  public static final ScreenRecorderChooseGame ADD_GAME = new ScreenRecorderChooseGame(TYPE_ADD_GAME);

  public static final Creator<ScreenRecorderChooseGame> CREATOR =
      new Creator<ScreenRecorderChooseGame>() {
        @Override public ScreenRecorderChooseGame createFromParcel(Parcel in) {
          return new ScreenRecorderChooseGame(in);
        }

        @Override public ScreenRecorderChooseGame[] newArray(int size) {
          return new ScreenRecorderChooseGame[size];
        }
      };

  public int type;
  public Game game;
  public InstallAPKInfo installAPKInfo;

  public ScreenRecorderChooseGame(int type) {
    this.type = type;
  }

  public ScreenRecorderChooseGame(int type, Game game) {
    this.type = type;
    this.game = game;
  }

  public ScreenRecorderChooseGame(int type, InstallAPKInfo installAPKInfo) {
    this.type = type;
    this.installAPKInfo = installAPKInfo;
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes type, game and installAPKInfo in the order the Parcel constructor reads them; a null
   * payload is written as null and read back as null.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.type);
    dest.writeParcelable(this.game, flags);
    dest.writeParcelable(this.installAPKInfo, flags);
  }

  protected ScreenRecorderChooseGame(Parcel in) {
    this.type = in.readInt();
    this.game = in.readParcelable(Game.class.getClassLoader());
    this.installAPKInfo = in.readParcelable(InstallAPKInfo.class.getClassLoader());
  }
}
