/*
 * One notification entry about a post event, with ids, author name and avatar, time and notify
 * flag; the two KEY constants name like and follow events.
 */
package com.welvitix.android.module.community.pojo;

public class UserMessage {
    public static final int KEY_LIKE_YOU_VIDEO = 1; //赞了你的视频
    public static final int  KEY_FOLLOW_YOU = 2;  //关注了你

    public int status;
    public long postId;
    public int eventType;
    public int isNotify;
    public long eventTime;
    public long itemAuthorId;
    public int eventId;
    public String itemAuthorAvatar;
    public int itemId;
    public String itemAuthorName;
    public long postAuthorId;
}
