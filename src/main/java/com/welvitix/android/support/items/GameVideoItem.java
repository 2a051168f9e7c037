/*
 * Binds one row per video post. The view binder wires the click and stat tags, and the data binder
 * fills the row and stores the post on the item view under list_item_data, where each click
 * handler reads it back. Rows are picked by postId: this descriptor takes every post except -5,
 * which VideoCategoryItem claims, so the two split one VideoPost list. sortOrder, changed through
 * setSortOrder, decides at bind time whether the footer shows the publish date or the like count.
 * Each click attaches a stat map whose ac_sub_ct is the sourceTag given to the constructor.
 */
package com.welvitix.android.support.items;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

/**
 * List item showing a game video with its game, view count and either the publish date or the like count.
 */
public class GameVideoItem implements RecyclerBinder.ItemDescriptor<VideoPost> {

    public interface GameVideoClickListener {
        void onGameClick(View view, Game game);
        void onPostClick(View view, VideoPost videoPost);
    }

    /**
     * Starts as "lastest". Only that exact string selects the date footer; any other value,
     * including null, selects the like count.
     */
    private String sortOrder = "lastest";
    private GameVideoClickListener listener;
    private String sourceTag;

    public GameVideoItem(String tag, GameVideoClickListener gvcListener) {
        listener = gvcListener;
        sourceTag = tag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_game_video_common;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        // These listeners are created without any item. They fetch the post from the row tag when
        // clicked, so a recycled row reports the post it shows now.
        return (viewId, holder) -> {
            reportExposure(holder);
            holder.setImageOptions(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.getView(R.id.iv_game_icon)));
            holder.setImageOptions(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) holder.getView(R.id.iv_video_thumbnail)));
            holder.getView(R.id.iv_game_icon).setOnClickListener(view -> {
                if (listener != null) {
                    VideoPost post = (VideoPost) holder.getItemView().getTag(R.id.list_item_data);
                    listener.onGameClick(holder.getItemView(), post.game);
                    // Game stats go in first, so the ac_sub_ct entry from buildStatMap() replaces
                    // any key of the same name in the game map.
                    HashMap<String, Object> buildStatMap = new HashMap<>();
                    buildStatMap.putAll(StatMapBuilder.buildGameStatMap(post.game));
                    buildStatMap.putAll(buildStatMap());
                    StatTags.setParamsTag(view, buildStatMap);
                }
            });
            // A click on the game title behaves exactly like a click on the game icon.
            holder.getView(R.id.tv_game_title).setOnClickListener(view -> {
                if (listener != null) {
                    VideoPost post = (VideoPost) holder.getItemView().getTag(R.id.list_item_data);
                    listener.onGameClick(holder.getItemView(), post.game);
                    HashMap<String, Object> buildStatMap = new HashMap<>();
                    buildStatMap.putAll(StatMapBuilder.buildGameStatMap(post.game));
                    buildStatMap.putAll(buildStatMap());
                    StatTags.setParamsTag(view, buildStatMap);
                }
            });
            // For a row click the stat tag is set before onPostClick runs, while the two game
            // clicks above notify first and tag afterwards.
            holder.getItemView().setOnClickListener(view -> {
                if (listener != null) {
                    VideoPost post = (VideoPost) holder.getItemView().getTag(R.id.list_item_data);
                    HashMap<String, Object> buildStatMap = new HashMap<>();
                    buildStatMap.put("post_id", post.postId);
                    buildStatMap.putAll(buildStatMap());
                    StatTags.setParamsTag(view, buildStatMap);
                    listener.onPostClick(view, post);
                }
            });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        return (viewId, holder, item, position) -> {
            if (item != null) {
                holder.bind(R.id.tv_video_title, item.title);
                Game game = item.game;
                // With no game, the icon and title are hidden, so a recycled row does not show the
                // game it last showed.
                holder.getView(R.id.iv_game_icon).setVisibility(game != null ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_game_title).setVisibility(game != null ? View.VISIBLE : View.GONE);
                if (game != null) {
                    holder.bind(R.id.iv_game_icon, game.iconUrl);
                    holder.bind(R.id.tv_game_title, game.title);
                }
                holder.bind(R.id.tv_video_views, String.valueOf(item.playNum));
                holder.bind(R.id.tv_video_duration, DateUtils.formatDurationCn(item.duration));
                holder.bind(R.id.iv_video_thumbnail, item.coverPictureUrl);
                FontTextView commentmsgTextView = (FontTextView) holder.getView(R.id.iv_like_number);
                if ("lastest".equals(sortOrder)) {
                    // The drawables are cleared because a recycled row may still carry the thumb
                    // icon from an earlier like-count bind.
                    commentmsgTextView.setCompoundDrawables(null, null, null, null);
                    commentmsgTextView.setText(DateUtils.formatDate(item.publishTime, "yyyy/MM/dd"));
                } else {
                    Drawable drawable = holder.getItemView().getContext().getResources().getDrawable(R.drawable.ic_personal_tumb);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // here to its minimum width and height; without them the icon would not
                    // appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    commentmsgTextView.setCompoundDrawables(drawable, null, null, null);
                    commentmsgTextView.setCompoundDrawablePadding(ScreenUtil.dpToPx(8f));
                    commentmsgTextView.setText(String.valueOf(item.likeNum));
                }
                // The tag is set only after every field is bound, and the click handlers above
                // depend on it being present.
                holder.getItemView().setTag(R.id.list_item_data, item); //bind this to view
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<VideoPost> getDataTypeTeller() {
        // Accepts every post whose postId is not -5. For example, postId 42 binds here, and -5
        // goes to the category header instead.
        return item -> -5l != item.postId;
    }

    /**
     * The value is read only inside the data binder, so rows that are already bound keep their
     * footer until they are bound again.
     */
    public void setSortOrder(String order) {
        sortOrder = order;
    }

    /**
     * Names both game views "game_info" and the whole row "item", which is the name the stat
     * library reports for them.
     */
    private void reportExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.getItemView().findViewById(R.id.iv_game_icon), "game_info");
        StatTags.setPageName(holder.getItemView().findViewById(R.id.tv_game_title), "game_info");
        StatTags.setPageName(holder.getItemView(), "item");
    }

    /**
     * Returns one entry, ac_sub_ct = sourceTag. For example, sourceTag "games" gives
     * {ac_sub_ct=games}.
     */
    private HashMap buildStatMap() {
        final HashMap<String, Object> map = new HashMap<>();
        final String tag = sourceTag;
        map.put("ac_sub_ct", tag);
        return map;
    }
}
