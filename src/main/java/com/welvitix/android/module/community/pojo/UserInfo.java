/*
 * A user's profile and counters, parcelable for passing between components; extractUserInfo builds
 * one from the author fields a VideoPost carries.
 */
package com.welvitix.android.module.community.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvitix.android.module.community.pojo.base.VideoPost;

/**
 * 用户信息
 */

public class UserInfo implements Parcelable {

  public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
    @Override public UserInfo createFromParcel(Parcel in) {
      return new UserInfo(in);
    }

    @Override public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };

  public long uid;
  public String nickname;
  public String avatarUrl;
  public int videoNum;
  public int followNum;
  public int fansNum;
  public int likeNum;
  public int followType; // 0为未关注 1为相互关注 2为已经关注

  @Override public String toString() {
    return "UserInfo{"
        + "uid="
        + uid
        + ", nickname='"
        + nickname
        + '\''
        + ", avatarUrl='"
        + avatarUrl
        + '\''
        + ", videoNum="
        + videoNum
        + ", followNum="
        + followNum
        + ", fansNum="
        + fansNum
        + ", likeNum="
        + likeNum
        + ", followType="
        + followType
        + '}';
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes uid as a long, then two strings and five ints; the Parcel constructor reads the same
   * order and types, so adding a field means changing both at the same position.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.uid);
    dest.writeString(this.nickname);
    dest.writeString(this.avatarUrl);
    dest.writeInt(this.videoNum);
    dest.writeInt(this.followNum);
    dest.writeInt(this.fansNum);
    dest.writeInt(this.likeNum);
    dest.writeInt(this.followType);
  }

  protected UserInfo(Parcel in) {
    this.uid = in.readLong();
    this.nickname = in.readString();
    this.avatarUrl = in.readString();
    this.videoNum = in.readInt();
    this.followNum = in.readInt();
    this.fansNum = in.readInt();
    this.likeNum = in.readInt();
    this.followType = in.readInt();
  }

  /**
   * Leaves all counts 0 and strings null, so followType starts at 0, the not-followed value.
   */
  public UserInfo() {
  }

  /**
   * Copies the post's author fields into a new UserInfo: userFollowNum becomes followNum and
   * userVideoNum becomes videoNum, while likeNum comes from the post's own likeNum field. fansNum
   * is not copied and stays 0.
   */
  public static UserInfo extractUserInfo(VideoPost videoPost) {
    UserInfo userInfo = new UserInfo();
    userInfo.avatarUrl = videoPost.avatarUrl;
    userInfo.followNum = videoPost.userFollowNum;
    userInfo.nickname = videoPost.nickname;
    userInfo.likeNum = videoPost.likeNum;
    userInfo.uid = videoPost.uid;
    userInfo.followType = videoPost.followType;
    userInfo.videoNum = videoPost.userVideoNum;

    return userInfo;
  }
}
