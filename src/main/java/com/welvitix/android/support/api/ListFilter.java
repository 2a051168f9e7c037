/*
 * Prunes lists in place through their iterators, so the list passed in must support removal.
 * removeInvalidItems drops the entries that isValidItem rejects, and removeNullPosts drops null
 * posts.
 */
package com.welvitix.android.support.api;

import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.Iterator;
import java.util.List;

public class ListFilter {
  public static void removeInvalidItems(List<ListItem> listItems) {
    Iterator<ListItem> iterator = listItems.iterator();
    while (iterator.hasNext()) {
      ListItem listItem = iterator.next();
      if (!isValidItem(listItem)) {
        iterator.remove();
      }
    }
  }

  public static void removeNullPosts(List<VideoPost> posts) {
    Iterator<VideoPost> iterator = posts.iterator();
    while (iterator.hasNext()) {
      VideoPost post = iterator.next();
      if (post == null) {
        iterator.remove();
      }
    }
  }

  public static boolean isValidItem(ListItem listItem) {
    // Type 10 items are rejected even when they have data, so the picturePosts lists that
    // parseListItems builds for that type never pass.
    return listItem != null && listItem.data != null &&
        listItem.type != 10;
  }
}
