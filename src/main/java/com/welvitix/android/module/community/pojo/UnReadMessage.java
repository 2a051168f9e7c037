/*
 * Unread counts of follow and like messages, with a toString printing both.
 */
package com.welvitix.android.module.community.pojo;

public class UnReadMessage {
    public int followUnreadCount;//关注未读消息个数
    public int likeUnreadCount;//点赞未读消息个数

    @Override public String toString() {
        return "UnReadMessage{"
            + "followUnreadCount="
            + followUnreadCount
            + ", likeUnreadCount="
            + likeUnreadCount
            + '}';
    }
}
