/*
 * Renders items of type 10 whose style passes the picture-style check for style 0, as a titled row
 * with a horizontally scrolling nested list of picture posts. The view binder builds a nested
 * RecyclerBinder for rv_picture. The data binder binds the title and post list, and stores the
 * outer item and its position as tags on rv_picture. When a post is clicked, the listener is told
 * first, and then a statistics map built from those tags and the post is attached to the clicked
 * view.
 */
package com.welvitix.android.support.items;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.style.SupportStyle;
import com.welvitix.android.module.release.bean.PicturePost;

import java.util.HashMap;
import java.util.List;

public class PicturePostsItem implements RecyclerBinder.ItemDescriptor<ListItem<List<PicturePost>>> {
    private Context context;
    private PostClickListener listener;
    /**
     * Base section name; statistics report it with the "_recommend1" suffix.
     */
    private String section;

    public interface PostClickListener {
        void onPostClick(View view, PicturePost data, int position);
    }

    public PicturePostsItem(Context context, String section, PostClickListener clickListener) {
        this.context = context;
        this.listener = clickListener;
        this.section = section;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_compat_picture_posts_style0_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, vh) -> {
            RecyclerView rv = (RecyclerView) vh.getItemView().findViewById(R.id.rv_picture);
            RecyclerBinder binder = buildPostList(rv);
            vh.bind(R.id.rv_picture, binder);
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<PicturePost>>> getDataBinder() {
        return ((view, vh, item, pos) -> {
            vh.bind(R.id.tv_item_title, item.title);
            vh.bind(R.id.rv_picture, item.data);
            // The click handler in buildPostList reads these two tags back from the nested
            // RecyclerView.
            vh.getView(R.id.rv_picture).setTag(R.id.list_item_data, item);
            vh.getView(R.id.rv_picture).setTag(R.id.list_item_pos, pos);
            // The outer item view also carries the list item as its plain tag.
            vh.getItemView().setTag(item);
        });
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<PicturePost>>> getDataTypeTeller() {
        // Claims only items of type 10 that pass the style-0 picture check.
        return (data -> 10 == data.type && SupportStyle.isPictureStyleAvailable(0, data.style));
    }

    /**
     * Combines outer-row fields with post fields. For example, section "home", row 3 and post
     * index 1 give section "home_recommend1", pos "3" and sub_pos "1". title, type and style are
     * added only when the outer item is non-null.
     */
    private HashMap<String, String> buildStatMap(ListItem section, int sectionPos, PicturePost post, int pos) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("", this.section);
        maps.put("section", this.section + "_recommend1");
        maps.put("pos", String.valueOf(sectionPos));

        if (section != null) {
            maps.put("title", Uri.encode(section.title));
            maps.put("type", String.valueOf(section.type));
            maps.put("style", String.valueOf(section.style));
        }

        // post is read unconditionally, so it must not be null; its title is percent-encoded like
        // the row title.
        maps.put("video_title", Uri.encode(post.title));
        maps.put("post_id", String.valueOf(post.postId));
        maps.put("sub_pos", String.valueOf(pos));
        return maps;
    }

    private RecyclerBinder<PicturePost> buildPostList(RecyclerView rv) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        return new RecyclerBinder.Builder<PicturePost>()
                .setRecyclerView(rv)
                .setLayoutManager(layoutManager)
                .setItemDecoration(new SpaceItemDecoration(4, (position, adapter) -> ScreenUtil.dpToPx(context, 10.0f)))
                .addItemBinder(new PicturePostBinder())
                .setClickListener((view, data, position) -> {
                    if (listener != null) {
                        listener.onPostClick(view, data, position);
                        // The stat tag is attached after the listener runs; the position tag must
                        // be present, since casting it to int fails on null.
                        StatTags.setParamsTag(view, buildStatMap((ListItem) rv.getTag(R.id.list_item_data), (int) rv.getTag(R.id.list_item_pos), data, position));
                    }
                })
                .build();
    }
}
