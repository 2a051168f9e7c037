/*
 * Takes a mixed item list, keeps the video posts that ListUtil picks out, and queues each one's
 * third-party video id on the shared YoutubeUrlParser. cacheList does exactly what parseList does.
 */
package com.welvitix.android.common.manager;

import android.text.TextUtils;

import com.welvitix.android.common.youtube.YoutubeUrlParser;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ListDataHelper {

    public static void parseList(List<ListItem> items) {
        List<VideoPost> data = ListUtil.filterVideoPosts(items);
        parseThirdPartyUrls(data);
    }

    public static void cacheList(List<ListItem> items) {
        parseList(items);
    }

    public static void parseThirdPartyUrls(List<VideoPost> data) {
        for (VideoPost videoPost : data) {
            String url = videoPost.playUrl;
            final String dropId = videoPost.thirdPartyVideoId;
            // Posts with a null or empty id are skipped, and nothing is queued for them.
            if (!TextUtils.isEmpty(dropId)) {
                EasyFragmentLogger.debug("parseUrlAsync %s", dropId);
                YoutubeUrlParser.getInstance().enqueue(dropId);
            }
        }
    }
}
