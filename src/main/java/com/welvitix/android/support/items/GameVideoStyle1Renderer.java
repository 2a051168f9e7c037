/*
 * Renders a list row for one game and its video posts: a game icon, a title, a download button and
 * a horizontal nested list of posts. getViewBinder wires a holder with image and list binders and
 * click handlers. getDataBinder fills in the current ListItem and stores the item and its position
 * as tags on the nested RecyclerView. The click handlers read those tags back when tapped, so
 * their callbacks and stat maps follow the row's latest binding rather than values captured when
 * the handlers were attached. getDataTypeTeller decides which items this renderer accepts.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.HashMap;

/**
 * 展示游戏信息及其对应的视频帖信息的渲染器
 */

public class GameVideoStyle1Renderer implements RecyclerBinder.ItemDescriptor<ListItem<Game>> {
    /**
     * Used to build the nested layout manager and to resolve dimensions for item spacing.
     */
    private Context context;
    /**
     * May be null; then the icon and title get no click handlers and the nested list's callbacks
     * do nothing.
     */
    private GameVideoStyle1Listener listener;
    /**
     * Recorded in every stat map and prefixed to the section value, so a page "home" yields
     * section "home_game_video1".
     */
    private String statPage;

    public GameVideoStyle1Renderer(Context context, String statPage, GameVideoStyle1Listener listener) {
        this.context = context;
        this.listener = listener;
        this.statPage = statPage;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_video_type3_style1;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        // The nested list binder is created from this holder's own RecyclerView, so each row has
        // its own, and that binder's click handler reads that RecyclerView's tags.
        return (view, holder) -> {
            StatTags.setPageName(holder.findView(R.id.iv_game_icon), "game_info");
            StatTags.setPageName(holder.getItemView().findViewById(R.id.layout_item_title), "game_info");
            RecyclerBinder videoList = createVideoList((RecyclerView) holder.getItemView().findViewById(R.id.rv_game_video));
            holder.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) holder.findView(R.id.iv_game_icon)));
            holder.setBinder(R.id.rv_game_video, videoList);
            if (listener != null) {
                // The item and position are looked up from the nested list's tags at click time;
                // the int cast unboxes the position tag, so the data binder must have set it
                // before a tap.
                holder.findView(R.id.iv_game_icon).setOnClickListener(v -> {
                    ListItem<Game> item = (ListItem<Game>) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_data);
                    int gameIconPos = (int) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_pos);
                    Game game = item.data;
                    StatTags.setParamsTag(v, buildClickStatMap(item, gameIconPos, null, null));
                    listener.onGameIconClick(v, game);
                });
                // Same lookup and stat map as the icon handler; only the listener callback
                // differs, so title and icon clicks report identical parameters.
                holder.getItemView().findViewById(R.id.layout_item_title).setOnClickListener(v -> {
                    ListItem<Game> item = (ListItem<Game>) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_data);
                    int gameIconPos = (int) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_pos);
                    Game game = item.data;
                    StatTags.setParamsTag(v, buildClickStatMap(item, gameIconPos, null, null));
                    listener.onGameTitleClick(v, game);
                });
            }
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<Game>> getDataBinder() {
        return (data, holder, item, position) -> {
            Game game = item.data;
            holder.setData(R.id.tv_item_title, item.title);
            holder.setData(R.id.iv_game_icon, game.iconUrl);
            holder.setData(R.id.rv_game_video, game.videoPosts);
            // These two tags are the state shared between binding and clicking: the icon, title
            // and video-post handlers all read them to learn which item and row position they
            // belong to.
            holder.findView(R.id.rv_game_video).setTag(R.id.list_item_data, item);
            holder.findView(R.id.rv_game_video).setTag(R.id.list_item_pos, position);
            DownloadButton btn = (DownloadButton) holder.findView(R.id.btn_download);
            btn.setGame(game);
            // The tags read back here were stored just above, so the download button's stat map
            // carries this bind's item and position.
            btn.setStatMap(buildStatMap((ListItem<Game>) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_data), (int) holder.findView(R.id.rv_game_video).getTag(R.id.list_item_pos)));
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<Game>> getDataTypeTeller() {
        // Accepts an item only when its type is 3 and SupportStyle allows game-video style 1 for
        // the item's style value.
        return (item) -> item.type == 3 && SupportStyle.isGameVideoStyleAvailable(1, item.style);
    }

    private RecyclerBinder<VideoPost> createVideoList(RecyclerView recyclerView) {
        // Horizontal and not reversed, so posts scroll sideways within the row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerBinder<VideoPost> recyclerBinder = new RecyclerBinder.Builder<VideoPost>()
                .setRecyclerView(recyclerView)
                .setLayoutManager(layoutManager)
                .setItemDecoration(new SpaceItemDecoration(6, (left, right) -> {
                    // The spacing callback returns pixels: the item-horizontal-padding dimension
                    // when right is 0 and left is 2, otherwise 10dp converted for the screen
                    // density.
                    if (right == 0 && left == 2) {
                        return (int) context.getResources().getDimension(R.dimen.home_item_horizontal_padding);
                    }
                    return ScreenUtil.dpToPx(context, 10f);
                }))
                .addItemBinder(new VideoType3Style1Binder(statPage, ((view, item, likeView) -> {
                    if (listener != null) {
                        listener.onVideoPostViewClick(view, item, likeView);
                    }
                })))
                .setClickListener((v, item, position) -> {
                    if (listener != null) {
                        StatTags.setParamsTag(v, buildClickStatMap((ListItem<Game>) recyclerView.getTag(R.id.list_item_data), (int) recyclerView.getTag(R.id.list_item_pos), item, position));
                        listener.onVideoPostClick(v, item, position);
                    }
                })
                .build();
        return recyclerBinder;
    }

    /**
     * Builds the download button's stat map. The position is stored as a string and the title is
     * URI-encoded, so spaces become %20. When item.data is a Game, the fields from StatMapBuilder
     * are merged in last and replace any keys with the same name.
     */
    private HashMap<String, Object> buildStatMap(ListItem<Game> item, int pos) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("", statPage);
        map.put("pos", String.valueOf(pos));
        map.put("section", statPage + "_game_video1");
        if (item != null) {
            map.put("title", Uri.encode(item.title));
            if (item.data instanceof Game) {
                map.putAll(StatMapBuilder.buildGameStatMap(item.data));
            }
        }
        return map;
    }

    /**
     * Icon and title clicks pass null for post and position, so video_title, post_id and sub_pos
     * appear only for post clicks; a null item leaves out title.
     */
    private HashMap<String, String> buildClickStatMap(ListItem<Game> item, int pos, VideoPost post, Integer position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", statPage);
        map.put("section", statPage + "_game_video1");
        map.put("pos", String.valueOf(pos));
        if (item != null) {
            map.put("title", Uri.encode(item.title));
        }
        if (post != null) {
            map.put("video_title", Uri.encode(post.title));
            map.put("post_id", String.valueOf(post.postId));
        }
        if (position != null) {
            map.put("sub_pos", String.valueOf(position));
        }
        return map;
    }

    /**
     * Callbacks for the row's tappable parts; the renderer invokes them only when a non-null
     * listener was given.
     */
    public interface GameVideoStyle1Listener {
        void onVideoPostClick(View v, VideoPost item, int position);

        void onVideoPostViewClick(View v, VideoPost item, View likeView);

        void onGameIconClick(View v, Game item);

        void onGameTitleClick(View v, Game item);
    }
}
