/*
 * Remembers like marks in a static in-memory map, so they last only as long as the process. The
 * key combines the logged-in user's id with the item id, or a fixed prefix with the item id when
 * logged out. Missing keys count as not liked.
 */
package com.welvitix.android.common.manager;

import java.util.HashMap;
import java.util.Map;

public class LikeHelper {

    private static Map likeCache = new HashMap();

    public static void setLiked(long id){
        if (UserSession.isLoggedIn()){
            likeCache.put(UserSession.getUserId() + id, 1);
        }else {
            likeCache.put("key_like_status" + id, 1);
        }

    }

    public static boolean isLiked(long id){
        int isStatus = 0;
        if (UserSession.isLoggedIn()){
            isStatus = likeCache.get(UserSession.getUserId() + id) != null ? (int) likeCache.get(UserSession.getUserId() + id) : 0;
        }else {
            isStatus = likeCache.get("key_like_status" + id) !=null? (int) likeCache.get("key_like_status" + id):0;
        }

        return isStatus == 1 ? true : false;
    }
}
