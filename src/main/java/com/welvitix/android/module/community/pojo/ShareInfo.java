/*
 * Share content for a post: title, hashtag, image URLs, descriptions and one share URL per target
 * platform held in ShareUrl.
 */
package com.welvitix.android.module.community.pojo;

public class ShareInfo {
  public String title;
  public ShareUrl shareUrls;
  public String hashTag;
  public String smallImg;
  public String bigImg;
  public String shareDescription;
  public String shareLinkDescription;

  /**
   * Includes every field, with shareUrls printed through ShareUrl's default Object toString.
   */
  @Override public String toString() {
    return "ShareInfo{"
        + "title='"
        + title
        + '\''
        + ", shareUrls="
        + shareUrls
        + ", hashTag='"
        + hashTag
        + '\''
        + ", smallImg='"
        + smallImg
        + '\''
        + ", bigImg='"
        + bigImg
        + '\''
        + ", shareDescription='"
        + shareDescription
        + '\''
        + ", shareLinkDescription='"
        + shareLinkDescription
        + '\''
        + '}';
  }

  /**
   * One share link per target platform, each a separate field left null unless set.
   */
  public static class ShareUrl {
    public String line;
    public String facebook;
    public String twitter;
    public String whatsapp;
    public String messenger;
  }
}
