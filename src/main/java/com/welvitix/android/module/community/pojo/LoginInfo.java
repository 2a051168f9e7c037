/*
 * Login response pairing the session id with the signed-in user's profile.
 */
package com.welvitix.android.module.community.pojo;

/**
 * Auth
 */

public class LoginInfo {

  public String sessionId;
  public UserInfo user;
}
