/*
 * Carries a user's profile from a platform (user id, nickname, given and family names, avatar
 * address) plus a token and a platform type string, and makes it parcelable. Instances start empty
 * and are filled through setters. The Parcel order is token, platformType, userId, name,
 * first_name, last_name, avatarUrl, which differs from the declaration order. Both the reading
 * constructor and writeToParcel follow that order.
 */
package com.uc.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 各平台用户信息
 */

public class UserInfo implements Parcelable {

    /** 用户uid*/
    private String userId;

    /** 用户昵称*/
    private String name;
    /** 用户名字*/
    private String first_name;
    /** 用户姓氏*/
    private String last_name;
    /** 用户头像*/
    private String avatarUrl;
    /**
     * Written to and read from the parcel first, even though it is declared after the profile
     * fields.
     */
    private String token;
    private String platformType;


    /**
     * Every field is null until the setters run.
     */
    public UserInfo() {

    }

    /**
     * Must read the seven strings in the same order writeToParcel writes them. Because all values
     * are strings, a mismatch raises no error; it silently puts, for example, the token into
     * platformType.
     */
    protected UserInfo(Parcel in) {
        token = in.readString();
        platformType = in.readString();
        userId = in.readString();
        name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(platformType);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(avatarUrl);
    }

    /**
     * Looked up by name by the framework when unparcelling.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getName() {
        return name;
    }

    public String getPlatformType() {
        return platformType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Lists the fields in parcel order rather than declaration order.
        return "UserInfo{" +
                "token='" + token + '\'' +
                ", platformType='" + platformType + '\'' +
                ", userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", first_name='" + first_name + '\'' +
                ", last_name='" + last_name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                '}';
    }
}
