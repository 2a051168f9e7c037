/*
 * Plain field holder for a Facebook user's id, platform type, token, names and avatar URL.
 */
package com.welvitix.android.common.pojo;

public class FacebookUserInfo {

    public String userId;
    public String platformType;
    public String token;
    public String name;
    public String first_name;
    public String last_name;
    public String avatarUrl;
}
