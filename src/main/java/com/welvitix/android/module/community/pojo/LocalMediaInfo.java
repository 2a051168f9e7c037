/*
 * Describes one picked local video or set of images by id, path, thumbnail and MIME type, and
 * tells whether the video's MIME type is supported.
 */
package com.welvitix.android.module.community.pojo;

public class LocalMediaInfo {
  public static final int TYPE_VIDEO = 1;//视频
  public static final int TYPE_IMAGES = 2;//图片

  public static final int ACTION_PICTURE_RELEASE = 1;//图片上传 ，是为发布使用

  public int type;//视频 or 多张图片
  public long id;//索引id
  public String name;//本地名称
  public String path;//原视频地址
  public long createTime;//视频创建时间戳
  public String thumbPath;//缩略图地址
  public String mimeType;//视频类型

  //不支持ts类型的视频
  private String[] mUnsupportedVideos = { "video/mp2ts" };

  public LocalMediaInfo(int type) {
    this.type = type;
  }

  @Override public String toString() {
    return "LocalMediaInfo{"
        + "type="
        + type
        + ", id="
        + id
        + ", path='"
        + path
        + '\''
        + ", createTime="
        + createTime
        + ", thumbPath='"
        + thumbPath
        + '\''
        + ", mimeType='"
        + mimeType
        + '\''
        + '}';
  }

  /**
   * Returns false only when mimeType equals an entry in mUnsupportedVideos, so "video/mp2ts" gives
   * false while "video/mp4" or a null mimeType gives true.
   */
  public boolean isVideoSupported(){
      for (String m  : mUnsupportedVideos){
        if (m.equals(mimeType) ){
          return false;
        }
      }
      return true;
  }
}
