/*
 * Renders a group of video posts in a two-column grid with an icon, a title and an optional "more"
 * view. The view binder sets up the icon image options, a nested grid binder and the more view's
 * click handler. The data binder fills in the title and posts, and delegates more-view setup and
 * item tagging to ListItemViews. Both click handlers read the row item and position back from the
 * nested RecyclerView's tags and attach stat maps in the "_video_group2" section.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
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
 * 展示视频帖群组条目信息的渲染器(9,2)
 */
public class VideoPostStyle2Renderer implements RecyclerBinder.ItemDescriptor<ListItem<List<VideoPost>>> {
    /**
     * Used for the grid layout manager and the more-view background color.
     */
    private Context context;
    /**
     * May be null; then the more view gets no page name or handler, and grid clicks do nothing.
     */
    private VideoPostStyle2Listener listener;
    /**
     * Prefixed to the section value, so a page "home" yields section "home_video_group2".
     */
    private String statPage;

    public VideoPostStyle2Renderer(Context context, String statPage, VideoPostStyle2Listener listener) {
        this.context = context;
        this.statPage = statPage;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_video_type9_style2;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
            // The icon is loaded with avatar image options, unlike the app-icon options used in
            // the game renderers.
            holder.setBinder(R.id.iv_item_icon, ImageOptions.avatarOptions((ImageView) holder.findView(R.id.iv_item_icon)));
            holder.setBinder(R.id.rv_video_post, createVideoList((RecyclerView) holder.getItemView().findViewById(R.id.rv_video_post)));
            int bgColor = context.getResources().getColor(R.color.color_item_more_bg);
            int moreBgCorner = ScreenUtil.dpToPx(context, 7.5f);
            Drawable background = DrawableUtil.createRoundRectWithPadding(bgColor, new float[]{}, new int[]{});
            // The more view's rounded background is applied in the view binder, not on each data
            // bind.
            DrawableUtil.setBackgroundCompat(holder.findView(R.id.item_more), background);
            if (listener != null) {
                View moreView = holder.findView(R.id.item_more);
                StatTags.setPageName(moreView, "item_more");
                moreView.setOnClickListener(v -> {
                    String link = (String) v.getTag(R.id.item_more_link);
                    if (!TextUtils.isEmpty(link)) {
                        listener.onMoreClick(v, link);
                        // 统计点击数据
                        Object listItemData = holder.findView(R.id.rv_video_post).getTag(R.id.list_item_data);
                        Object listItemPos = holder.findView(R.id.rv_video_post).getTag(R.id.list_item_pos);
                        if (listItemData != null && listItemPos != null) {
                            ListItem<List<VideoPost>> item = (ListItem<List<VideoPost>>) listItemData;
                            int listPos = (Integer) listItemPos;
                            StatTags.setParamsTag(v, buildStatMap(item, listPos));
                        }
                    }
                });
            }
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<VideoPost>>> getDataBinder() {
        return (data, holder, item, position) -> {
            holder.setData(R.id.tv_item_title, item.title);
            // More-view visibility and link tagging are handled by ListItemViews.bindMoreButton;
            // the click handler above reads the link from the more view's item_more_link tag.
            ListItemViews.bindMoreButton(item, holder);
            holder.setData(R.id.rv_video_post, item.data);
            // Both click handlers read list_item_data and list_item_pos from this RecyclerView,
            // and tagItemView is the only call in this binder that tags it.
            ListItemViews.tagItemView(holder.findView(R.id.rv_video_post), item, position);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<VideoPost>>> getDataTypeTeller() {
        // Accepts an item only when its type is 9 and SupportStyle allows video-post style 2 for
        // the item's style value.
        return item -> item.type == 9 && SupportStyle.isVideoPostStyleAvailable(2, item.style);
    }

    private RecyclerBinder<VideoPost> createVideoList(RecyclerView recyclerView) {
        // Two columns, so posts fill the grid row by row, two at a time.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 2);
        RecyclerBinder<VideoPost> recyclerBinder = new RecyclerBinder.Builder<VideoPost>()
                .setRecyclerView(recyclerView)
                .setLayoutManager(layoutManager)
                .addItemBinder(new VideoType3Style2Binder())
                .setItemDecoration(new SpaceItemDecoration(-1, 12, (left, right) -> {
                    return ScreenUtil.dpToPx(13);
                }))
                .setClickListener((v, item, position) -> {
                    // Unlike the more handler, this handler casts the tags without null checks, so
                    // the position tag must be set before a post is tapped.
                    if (listener != null) {
                        ListItem<List<VideoPost>> listItem = (ListItem<List<VideoPost>>) recyclerView.getTag(R.id.list_item_data);
                        int listPos = (int) recyclerView.getTag(R.id.list_item_pos);
                        StatTags.setParamsTag(v, buildPostStatMap(listItem, listPos, item, position));
                        listener.onVideoPostClick(v, item, position);
                    }
                })
                .build();
        return recyclerBinder;
    }

    /**
     * A null item only leaves out title, but videoPost is dereferenced directly. For row 5 and the
     * third post, pos is "5" and sub_pos is "2", along with the post and user ids as strings.
     */
    protected HashMap<String, String> buildPostStatMap(ListItem<List<VideoPost>> item, int listPos, VideoPost videoPost, int pos) {
        HashMap<String, String> stats = new HashMap<>();
        stats.put("", statPage);
        stats.put("section", statPage + "_video_group2");
        stats.put("pos", String.valueOf(listPos));
        if (item != null) {
            stats.put("title", Uri.encode(item.title));
        }
        stats.put("post_id", String.valueOf(videoPost.postId));
        stats.put("user_id", String.valueOf(videoPost.uid));
        stats.put("sub_pos", String.valueOf(pos));
        return stats;
    }

    /**
     * The stat map for the more click: page, section, row position and the encoded title, with no
     * post fields.
     */
    protected HashMap<String, String> buildStatMap(ListItem<List<VideoPost>> item, int listPos) {
        HashMap<String, String> stats = new HashMap<>();
        stats.put("", statPage);
        stats.put("section", statPage + "_video_group2");
        stats.put("pos", String.valueOf(listPos));
        if (item != null) {
            stats.put("title", Uri.encode(item.title));
        }
        return stats;
    }

    /**
     * onMoreClick receives the non-empty link read from the more view's tag.
     */
    public interface VideoPostStyle2Listener {
        void onVideoPostClick(View v, VideoPost item, int position);

        void onMoreClick(View v, String link);
    }
}
