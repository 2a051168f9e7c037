/*
 * Plain holder of ids and flags that describe one update event; it has no behaviour.
 */
package com.welvitix.android.module.community.pojo.base;

public class EventItem {

    public long itemId;
    public String updateType;
    public long updateId;
    public long postAuthorId;
    public long itemAuthorId;
    public String isNotify;
    public long postId;
}
