package com.welvitix.android.common.manager;

import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * A copy of the list that later changes to the list do not reach; empty for null.
     */
    public static <T> ArrayList<T> toArrayList(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    /**
     * The video posts the items carry, in order: the post of a single-post item and every post of
     * a post-list item.
     */
    @SuppressWarnings("unchecked")
    public static List<VideoPost> filterVideoPosts(List<ListItem> items) {
        List<VideoPost> posts = new ArrayList<>();
        if (items == null) {
            return posts;
        }
        for (ListItem item : items) {
            if (item == null || item.data == null) {
                continue;
            }
            if (item.isSingleVideoPost() && item.data instanceof VideoPost) {
                posts.add((VideoPost) item.data);
            } else if (item.isVideoPostList() && item.data instanceof List) {
                for (Object o : (List) item.data) {
                    if (o instanceof VideoPost) {
                        posts.add((VideoPost) o);
                    }
                }
            }
        }
        return posts;
    }
}
