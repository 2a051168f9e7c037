/*
 * Wraps a community user and maps its followType code to button actions. NOT_FOLLOWED and
 * DEFAULT_TYPE lead to a follow action, FOLLOWED and FRIEND lead to an unfollow, and the static
 * helper gives the type expected once an action succeeds.
 */
package com.welvitix.android.common.pojo;

import com.welvitix.android.module.community.pojo.UserInfo;

public class FollowersInfo {

    public static final int DEFAULT_TYPE = 0;
    public static final int NOT_FOLLOWED = -1;
    public static final int FOLLOWED = 1;
    public static final int FRIEND = 2;

    public static final int ACTION_FOLLOW = 1;
    public static final int ACTION_UNFOLLOW = -1;

    private UserInfo user;
    private int isFriend;

    public UserInfo getUser() {
        return user;
    }

    public boolean isFollowed() {
        // FRIEND counts as followed too; DEFAULT_TYPE 0 and NOT_FOLLOWED -1 do not.
        return user.followType == FRIEND || user.followType == FOLLOWED;
    }

    public static int getFollowAction(int followType) {
        // Any other type, such as FOLLOWED 1 or FRIEND 2, gives ACTION_UNFOLLOW (-1).
        return NOT_FOLLOWED == followType || DEFAULT_TYPE == followType ? ACTION_FOLLOW : ACTION_UNFOLLOW;
    }

    /**
     * Like the static form, a followType of 0 gives ACTION_FOLLOW here.
     */
    public int getFollowAction() {
        return NOT_FOLLOWED == user.followType || DEFAULT_TYPE == user.followType ? ACTION_FOLLOW : ACTION_UNFOLLOW;
    }

    /**
     * Following keeps FRIEND as FRIEND and turns NOT_FOLLOWED, DEFAULT_TYPE or FOLLOWED into
     * FOLLOWED; any other action or type gives NOT_FOLLOWED.
     */
    public static int getFollowTypeAfterFollowAction(int action, int followType) {
        if (action == ACTION_FOLLOW) {
            if (followType == NOT_FOLLOWED || followType == DEFAULT_TYPE || followType == FOLLOWED) {
                return FOLLOWED;
            } else if (followType == FRIEND) {
                return FRIEND;
            }
        } else if (action == ACTION_UNFOLLOW) {
            return NOT_FOLLOWED;
        }
        // Reached for an unknown action, or for ACTION_FOLLOW with a type outside -1, 0, 1 and 2.
        return NOT_FOLLOWED;
    }
}
