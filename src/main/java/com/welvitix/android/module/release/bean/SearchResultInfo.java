/*
 * Holds one search response as lists of games, users and video posts; none is initialized, so each
 * may be null.
 */
package com.welvitix.android.module.release.bean;

import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.List;

public class SearchResultInfo {

    public List<Game> games;
    public List<UserInfo> users;
    public List<VideoPost> posts;
}
