/*
 * Turns a page's mixed list into a flat, fresh list for the pager, expanding list rows into the
 * video posts they carry. Both helpers accept null and return an empty list for it.
 */
package com.welvitix.android.common.manager;

import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {

    /**
     * A copy of a page's list for the video detail pager, which later changes to the list do not
     * reach: list rows (ListItem) give the video posts they carry; empty for null.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList toArrayList(List list) {
        ArrayList copy = new ArrayList();
        // A null list is iterated as an empty one, so the result is an empty ArrayList.
        for (Object item : list == null ? new ArrayList<>() : list) {
            if (item instanceof ListItem) {
                // A row carrying no video post adds nothing. Example: [single(A), list(B, C), X]
                // gives [A, B, C, X].
                copy.addAll(filterVideoPosts(java.util.Collections.singletonList((ListItem) item)));
            } else {
                copy.add(item);
            }
        }
        return copy;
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
            // Null rows and rows without data are skipped rather than failing.
            if (item == null || item.data == null) {
                continue;
            }
            // Both the row's kind and the runtime type of its data must agree; a mismatch adds
            // nothing.
            if (item.isSingleVideoPost() && item.data instanceof VideoPost) {
                posts.add((VideoPost) item.data);
            } else if (item.isVideoPostList() && item.data instanceof List) {
                for (Object o : (List) item.data) {
                    // Elements that are not VideoPost are left out.
                    if (o instanceof VideoPost) {
                        posts.add((VideoPost) o);
                    }
                }
            }
        }
        return posts;
    }
}
