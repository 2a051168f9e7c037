/*
 * Video topic on the specials page with its author, title, image and posts; the two SOURCE_TYPE
 * constants give the known sourceType values 1 and 9.
 */
package com.welvitix.android.module.community.pojo;

import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.List;

/**
 * 专题中的视频专题
 */

public class VideoSpecials {

  public static final int SOURCE_TYPE_NORMAL = 1;
  public static final int SOURCE_TYPE_KOL = 9;
  public int sourceType;
  public String avatar;
  public String nickname;
  public long uid;
  public String title;
  public String imgUrl;
  public List<VideoPost> posts;
}
