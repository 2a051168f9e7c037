/*
 * Plain holder of a banner's id, texts, jump link and background picture URL.
 */
package com.welvitix.android.module.community.pojo;

public class Banner {
  public int id;
  public String title;
  public String description;
  public String jumpUrl;
  public String bgPictureUrl;
}
