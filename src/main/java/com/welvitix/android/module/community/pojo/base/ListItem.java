package com.welvitix.android.module.community.pojo.base;

/**
 * The base list item.
 *
 * @param <T> The data type.
 */
public class ListItem<T> {

    /**
     * Video post list item.
     */
    public static final int TYPE_DAILY = 1;
    /**
     * TYPE_NEW_VIDEO is 5 and sits in this video group; the numbering follows the server values,
     * not declaration order.
     */
    public static final int TYPE_POPULAR_VIDEO = 2;
    public static final int TYPE_NEW_VIDEO = 5;

    /**
     * Game list item.
     */
    public static final int TYPE_RECOMMEND_GAME = 3;
    public static final int TYPE_FOLLOW_GAMES = 4;

    /**
     * Top game.
     */
    public static final int TYPE_TOP_GAME = 6;

    /**
     * The game with video info in big card.
     */
    public static final int TYPE_NORMAL = 7;

    /**
     * Banner.
     */
    public static final int TYPE_BANNER = 8;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_VIDEO_POSTS = 9;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_PICTURE_POSTS = 10;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_BANNER = 12;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_DBG = 13;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_GAMES = 14;

    /**
     * Compatible with the old API
     */
    public static final int TYPE_COMPAT_SINGLE_GAME = 15;

    /**
     * Game category.
     */
    public static final int TYPE_GAME_CATEGORY = 16;

    /**
     * Game info.
     */
    public static final int TYPE_GAME_INFO = 17;

    /** Item type */
    public int type;
    /** Item style.*/
    public int style;
    /** The data of list item. We need to downcast the data to different type by {@code type}. */
    public T data;
    /**
     * Optional; null when the item has no jump or background URL.
     */
    public ExtraData extraData;
    public String title;

    /**
     * The caller must pass data whose runtime class matches type, since consumers downcast data by
     * type.
     */
    public ListItem(T data, int type) {
        this.type = type;
        this.data = data;
    }

    public ListItem() {
    }

    public boolean isSingleVideoPost() {
        // TYPE_COMPAT_SINGLE_GAME also counts as a single video post here, even though its name
        // suggests a game.
        return TYPE_DAILY == type || TYPE_POPULAR_VIDEO == type
                || TYPE_NEW_VIDEO == type || TYPE_NORMAL == type
                || TYPE_COMPAT_SINGLE_GAME == type;
    }

    public boolean isVideoPostList() {
        // These are the only two types whose data holds a list of video posts.
        return TYPE_COMPAT_DBG == type || TYPE_COMPAT_VIDEO_POSTS == type;
    }
}
