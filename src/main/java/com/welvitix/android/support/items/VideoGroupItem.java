/*
 * Binds a list row of type 9 whose style passes SupportStyle.isVideoPostStyleAvailable for style
 * 3: a background image, a title, a horizontal inner list of video posts and an optional more
 * button. The view binder builds the inner RecyclerBinder once per holder and wires the more
 * button. The data binder hands each row's data to the inner list and stores the row's ListItem
 * and data position as tags on the inner RecyclerView. Both click paths read those tags back for
 * their statistics maps and report through the VideoGroupListener.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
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
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.HashMap;
import java.util.List;

public class VideoGroupItem implements RecyclerBinder.ItemDescriptor<ListItem<List<Game>>> {
    private Context context;
    private String pageKey;
    private VideoGroupListener listener;

    public VideoGroupItem(Context context, String pageKey, VideoGroupListener listener) {
        this.context = context;
        this.pageKey = pageKey;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_video_type9_style3;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
            holder.setBinder(R.id.rv_game, buildGameList((RecyclerView) holder.getItemView().findViewById(R.id.rv_game)));
            holder.setBinder(R.id.iv_bg, ImageOptions.backgroundOptions((ImageView) holder.findView(R.id.iv_bg)));

            // The result is not used below.
            int radius = ScreenUtil.dpToPx(context, 11.5F);
            // The white rounded-rectangle drawable becomes the more button's background.
            Drawable drawable = DrawableUtil.createRoundRectWithPadding(Color.WHITE, new float[]{}, new int[]{});

            DrawableUtil.setBackgroundCompat(holder.findView(R.id.item_more), drawable);
            bindMoreButton(holder);
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Game>>> getDataBinder() {
        return (view, holder, item, position) -> {
            String bgUrl = item.extraData == null ? null : item.extraData.bgUrl;
            // The background image is replaced only when a non-empty URL is present.
            if (!TextUtils.isEmpty(bgUrl)) {
                holder.setContent(R.id.iv_bg, bgUrl);
            }

            holder.setContent(R.id.rv_game, item.data);
            // These tags let the inner list's click listener and the more button recover the row's
            // title and position, since the inner binder only knows the tapped post and its
            // position within the row.
            holder.findView(R.id.rv_game).setTag(R.id.list_item_data, item);
            holder.findView(R.id.rv_game).setTag(R.id.list_item_pos, holder.getDataPosition());
            holder.setContent(R.id.tv_item_title, item.title);
            String jumpUrl = item.extraData == null ? null : item.extraData.jumpUrl;
            // The more button is shown only with a non-empty jump URL, which it keeps in its
            // item_more_link tag for the handler installed by bindMoreButton.
            if (!TextUtils.isEmpty(jumpUrl)) {
                holder.findView(R.id.item_more).setTag(R.id.item_more_link, jumpUrl);
                holder.findView(R.id.item_more).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.item_more).setVisibility(View.GONE);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Game>>> getDataTypeTeller() {
        return item -> item.type == 9 && SupportStyle.isVideoPostStyleAvailable(3, item.style);
    }

    private RecyclerBinder<VideoPost> buildGameList(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        return new RecyclerBinder.Builder<VideoPost>()
                .setRecyclerView(rv)
                .setLayoutManager(layoutManager)
                .setItemDecoration(new SpaceItemDecoration(6, (pos, height) -> {
                    // The callback returns the home_item_horizontal_padding dimension when height
                    // is 0 and pos is 2, and 11dp in every other case.
                    if (height == 0 && pos == 2) {
                        return (int) context.getResources().getDimension(R.dimen.home_item_horizontal_padding);
                    }
                    return ScreenUtil.dpToPx(11.0F);
                }))
                .addItemBinder(new VideoType9Style2Binder())
                .setClickListener((view, item, position) -> {
                    if (null != listener) {
                        ListItem<List<Game>> data = (ListItem<List<Game>>) rv.getTag(R.id.list_item_data);
                        int listPos = (int) rv.getTag(R.id.list_item_pos);

                        // Each tap reports the post id, the URI-encoded row title, the row
                        // position as pos and the post's position within the row as sub_pos, e.g.
                        // the third post of row 5 gives pos 5 and sub_pos 2.
                        HashMap<String, Object> map = buildStatMap();
                        map.put("post_id", item.postId);
                        map.put("title", Uri.encode(data.title));
                        map.put("pos", listPos);
                        map.put("sub_pos", position);
                        StatTags.setParamsTag(view, map);

                        listener.onPostClick(view, item, position);
                    }
                })
                .build();
    }

    /**
     * Installs the more button handler only when a listener exists. The handler ignores taps on a
     * button without a link tag; otherwise it calls onMoreClick with the URL and attaches a map
     * with the row position and encoded row title.
     */
    protected void bindMoreButton(RecyclerBinder.BinderHolder holder) {
        if (null != listener) {
            StatTags.setPageName(holder.findView(R.id.item_more), "item_more");

            View button = holder.findView(R.id.item_more);
            StatTags.setPageName(button, "item_more");
            button.setOnClickListener(view -> {
                String url = (String) view.getTag(R.id.item_more_link);
                if (!TextUtils.isEmpty(url)) {
                    listener.onMoreClick(view, url);

                    ListItem<List<Game>> data = (ListItem<List<Game>>) holder.findView(R.id.rv_game).getTag(R.id.list_item_data);

                    HashMap<String, Object> map = buildStatMap();
                    map.put("pos", holder.getDataPosition());
                    map.put("title", Uri.encode(data.title));
                    StatTags.setParamsTag(view, map);
                }
            });
        }
    }

    /**
     * Base map for both click paths; the section is the page key plus _video_group3, e.g. home
     * gives home_video_group3.
     */
    private HashMap<String, Object> buildStatMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("section", pageKey + "_video_group3");
        map.put("", pageKey);
        return map;
    }

    public interface VideoGroupListener {
        void onPostClick(View view, VideoPost item, int position);

        void onMoreClick(View view, String jumpUrl);
    }
}
