/*
 * Integer item-type constants for list rows built from local data: page header styles, specials
 * page items, game, user and video rows with their group and more rows, and game detail fallbacks
 * for no video or no network.
 */
package com.welvitix.android.module.community.pojo;

/**
 * 本地数据不会请求服务端
 */

public class LocalItemType {

      /**页眉特殊声明*/
      public static final int STYLE_GAME_INFO = -1; //带游戏信息的头部
      public static final int STYLE_GAME_LATEST_VIDEO = -2; //页眉的最新视频
      public static final int STYLE_GAME_POPULAR = -3; //页眉的排行视频
      public static final int STYLE_GAME_POPULAR_WITH_TITLE = -4; //页眉的排行视频带标题

      public static final int VIDEO_LIST_DEFAULT_HEADER=-5; //视频默认头

      /**首页专题类Item*/
      public static final int TYPE_SPECIAL_HEAD  = -6;//专题头部
      public static final int TYPE_NORMAL_GAME   = -7; //普通游戏
      public static final int TYPE_TOP_GAME_HEAD = -8; //置顶的游戏
      public static final int TYPE_TAB_CATEGORY_HEAD = -9; //tab所属分类

      public static final int TYPE_VIDEO_SPECIALS = -10;  //视频specials

      public static final int TYPE_VIDEO_SPECIALS_WITHOUT_AUTHOR = -11; //视频specials

      public static final int TYPE_GAME_DETAIL_NO_VIDEO = -12; //游戏详情没有视频

      public static final int TYPE_GAME = -13; //游戏
      public static final int TYPE_USER = -14; //用户
      public static final int TYPE_VIDEO = -15; //视频
      public static final int TYPE_MORE = -16; // "更多"
      public static final int TYPE_GAME_GROUP = -17; //游戏
      public static final int TYPE_USER_GROUP = -18; //用户
      public static final int TYPE_VIDEO_GROUP = -19; //视频

      /**
       * Values run from -1 to -20, all negative and none repeated; a new constant needs an unused
       * value such as -21 so switch cases on these types stay distinct.
       */
      public static final int TYPE_GAME_DETAIL_NO_NETWORK = -20; //无网络情况下的游戏详情
}
