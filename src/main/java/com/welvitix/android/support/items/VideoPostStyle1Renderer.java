/*
 * Renders a group of video posts as a row with a title, a horizontal nested list of the posts and
 * an optional "more" view. The data binder passes the post list to the nested binder. It tags the
 * nested RecyclerView with the item and the holder's data position, and tags the more view with
 * the jump URL. The more and post click handlers read these tags when tapped, build stat maps in
 * the "_video_group1" section and then call the listener.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.HashMap;
import java.util.List;

/**
 * 展示视频帖群组的条目渲染器(9,1)
 */
public class VideoPostStyle1Renderer implements RecyclerBinder.ItemDescriptor<ListItem<List<VideoPost>>> {
    /**
     * Used for the horizontal layout manager, spacing dimensions and the more-view background
     * color.
     */
    private Context context;
    /**
     * Prefixed to the section value, so a page "home" yields section "home_video_group1".
     */
    private String statPage;
    /**
     * May be null; then the more view gets no page name or click handler, and post clicks do
     * nothing.
     */
    private VideoPostStyle1Listener listener;

    public VideoPostStyle1Renderer(Context context, String statPage, VideoPostStyle1Listener listener) {
        this.context = context;
        this.listener = listener;
        this.statPage = statPage;
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_compat_video_type9_style1;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
            // Each holder gets its own nested binder bound to this RecyclerView, whose tags the
            // more and post click handlers read.
            RecyclerView rvGames = (RecyclerView) holder.getItemView().findViewById(R.id.rv_game);
            RecyclerBinder gameVideoList = createVideoList(rvGames);
            holder.setBinder(R.id.rv_game, gameVideoList);
            // The more view's rounded background in the more-background color is set in the view
            // binder, not on each data bind.
            int bgColor = context.getResources().getColor(R.color.color_item_more_bg);
            int moreBgCorner = ScreenUtil.dpToPx(context, 7.5f);
            Drawable background = DrawableUtil.createRoundRectWithPadding(bgColor, new float[]{}, new int[]{});
            DrawableUtil.setBackgroundCompat(holder.findView(R.id.item_more), background);
            bindMoreLink(holder);
        };
    }

    /**
     * Protected, so a subclass can change how the more view responds. At tap time the handler
     * reads the item from the nested list's tag and the link from the more view's tag; an empty
     * link does nothing.
     */
    protected void bindMoreLink(RecyclerBinder.BinderHolder holder) {
        if (listener != null) {
            View moreView = holder.findView(R.id.item_more);
            StatTags.setPageName(moreView, "item_more");
            moreView.setOnClickListener(v -> {
                ListItem<List<VideoPost>> item = (ListItem<List<VideoPost>>) holder.findView(R.id.rv_game).getTag(R.id.list_item_data);
                String link = (String) v.getTag(R.id.item_more_link);
                if (!TextUtils.isEmpty(link)) {
                    listener.onMoreClick(v, link);
                    HashMap<String, Object> map = buildMoreStatMap();
                    // The position comes from holder.getDataPosition() at tap time and is stored
                    // as an Integer rather than a string, since this map holds Objects.
                    map.put("pos", holder.getDataPosition());
                    map.put("title", Uri.encode(item.title));
                    StatTags.setParamsTag(v, map);

                }
            });
        }
    }

    /**
     * Used by both the more click and the post click. A new map is built on each call, so the pos,
     * title and post fields that callers add do not carry over between clicks.
     */
    private HashMap<String, Object> buildMoreStatMap() {
        HashMap<String, Object> stats = new HashMap<>();
        stats.put("section", statPage + "_video_group1");
        stats.put("", statPage);
        return stats;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<VideoPost>>> getDataBinder() {
        return (data, holder, item, position) -> {
            holder.setData(R.id.tv_item_title, item.title);
            holder.setData(R.id.rv_game, item.data);
            holder.findView(R.id.rv_game).setTag(R.id.list_item_data, item);
            // Stores the holder's data position, not the position argument; post clicks read this
            // value back as pos.
            holder.findView(R.id.rv_game).setTag(R.id.list_item_pos, holder.getDataPosition());
            // A missing extraData is treated the same as an empty jump URL; a non-empty one is
            // shown and tagged for the more click handler.
            String moreLink = item.extraData == null ? null : item.extraData.jumpUrl;
            if (!TextUtils.isEmpty(moreLink)) {
                holder.findView(R.id.item_more).setVisibility(View.VISIBLE);
                holder.findView(R.id.item_more).setTag(R.id.item_more_link, item.extraData.jumpUrl);
            } else {
                holder.findView(R.id.item_more).setVisibility(View.GONE);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<VideoPost>>> getDataTypeTeller() {
        // Accepts an item only when its type is 9 and SupportStyle allows video-post style 1 for
        // the item's style value.
        return (item) -> item.type == 9 && SupportStyle.isVideoPostStyleAvailable(1, item.style);
    }

    private RecyclerBinder<VideoPost> createVideoList(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerBinder<VideoPost> recyclerBinder = new RecyclerBinder.Builder<VideoPost>()
                .setRecyclerView(recyclerView)
                .setLayoutManager(layoutManager)
                .setItemDecoration(new SpaceItemDecoration(6, (left, right) -> {
                    // Spacing in pixels: the item-horizontal-padding dimension when right is 0 and
                    // left is 2, 15dp when left is 4, and 0 in every other case, for example when
                    // left is 3.
                    if (right == 0 && left == 2) {
                        return (int) context.getResources().getDimension(R.dimen.home_item_horizontal_padding);
                    }
                    if (left == 4) {
                        return ScreenUtil.dpToPx(15);
                    }
                    return 0;
                }))
                .addItemBinder(new VideoStyle9Style1Binder())
                .setClickListener((v, item, position) -> {
                    if (listener != null) {
                        // The outer row's item and position come from this RecyclerView's tags, so
                        // the data binder must have run before a tap. postId, pos and sub_pos go
                        // into the map as objects, not strings.
                        ListItem<List<VideoPost>> listItem = (ListItem<List<VideoPost>>) recyclerView.getTag(R.id.list_item_data);
                        int listPos = (int) recyclerView.getTag(R.id.list_item_pos);
                        HashMap<String, Object> moreMap = buildMoreStatMap();
                        moreMap.put("post_id", item.postId);
                        moreMap.put("title", Uri.encode(listItem.title));
                        moreMap.put("pos", listPos);
                        moreMap.put("sub_pos", position);
                        StatTags.setParamsTag(v, moreMap);
                        listener.onVideoPostClick(v, item, position);
                    }
                })
                .build();
        return recyclerBinder;
    }

    /**
     * Callbacks for post and more taps; the renderer invokes them only when a non-null listener
     * was given.
     */
    public interface VideoPostStyle1Listener {
        void onVideoPostClick(View v, VideoPost item, int position);

        void onMoreClick(View v, String link);
    }
}
