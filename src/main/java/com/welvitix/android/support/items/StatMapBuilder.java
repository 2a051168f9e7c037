package com.welvitix.android.support.items;

import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class StatMapBuilder {

    /**
     * 用户发帖相关的页面统计参数
     *
     * @param videoPost
     * @return
     */
    public static HashMap buildPostStatMap(VideoPost videoPost) {
        HashMap statMap = new HashMap();
        statMap.put("post_id", videoPost.postId);
        if (videoPost.game != null) {
            Game game = videoPost.game;
            if (game != null) {
                statMap.put("game_id", String.valueOf(game.gameId));
                statMap.put("package_name", game.packageName);
                statMap.put("download_url", game.gpLink);
            }
        }
        return statMap;
    }

    /**
     * 根据游戏内容构建游戏相关的页面统计参数
     *
     * @param game
     * @return
     */
    public static HashMap buildGameStatMap(Game game) {
        HashMap statMap = new HashMap();

        VideoPost videoPost = game != null ? game.bannerVideo : null;
        if (videoPost != null) {
            statMap.put("post_id", videoPost.postId);
        }

        if (game != null) {
            statMap.put("game_id", String.valueOf(game.gameId));
            statMap.put("package_name", game.packageName);
            statMap.put("download_url", game.gpLink);
        }

        return statMap;
    }
}
