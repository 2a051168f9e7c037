/*
 * Game topic on the specials page: source type, title, image and its list of games.
 */
package com.welvitix.android.module.community.pojo;

import com.welvitix.android.module.community.pojo.base.Game;

import java.util.List;

/**
 * 专题中的游戏专题
 */

public class GameSpecials {

  public int sourceType;
  public String title;
  public String imgUrl;
  public List<Game> games;
}
