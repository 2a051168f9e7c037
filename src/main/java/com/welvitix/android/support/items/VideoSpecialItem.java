/*
 * Binds one video card from a special (topic) list for ListItems of type -10 or -11, and hides the
 * author for type -11. The data binder stores the ListItem and its adapter position as tags on the
 * item view. The click handler from the view binder reads both back and passes the post and
 * position to the VideoSpecialClickListener. A stat map is attached only when viewId carries both
 * a special title and a special id.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.VideoViewerAndDurationLayout;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class VideoSpecialItem implements RecyclerBinder.ItemDescriptor<ListItem<VideoPost>> {


    public interface VideoSpecialClickListener {
        void onSpecialItemClick(View view, VideoPost item, int position);
    }

    private String sourceTag;
    private VideoSpecialClickListener listener;

    public VideoSpecialItem(String tag, VideoSpecialClickListener vscListener) {
        sourceTag = tag;
        listener = vscListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_specials;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        // The row click handler is attached only when a listener was given, so rows without one
        // stay unclickable.
        return (viewId, holder) -> {
            holder.setImageOptions(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) holder.getView(R.id.iv_video_thumbnail)));
            holder.setImageOptions(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) holder.getView(R.id.iv_author_avatar)));
            StatTags.setPageName(holder.getItemView(), "item");
            if (listener != null){
                holder.getItemView().setOnClickListener(view -> {
                    ListItem<VideoPost> boundData = (ListItem<VideoPost>) view.getTag(R.id.list_item_data);
                    // The cast to int needs the position tag that the data binder sets on every
                    // bind.
                    int boundPos = (int) view.getTag(R.id.list_item_pos);
                    // Clicks on items that carry no post are ignored.
                    if (boundData.data != null) {
                        Object title = viewId.getTag(R.id.special_title);
                        Object id = viewId.getTag(R.id.special_id);
                        // When either tag is missing the click still reaches the listener, but
                        // without stat parameters.
                        if (title != null && id != null) {
                            HashMap<String, Object> map = buildStatMap((String) title, (int) id, boundData.data);
                            StatTags.setParamsTag(view, map);
                        }
                        listener.onSpecialItemClick(view, boundData.data, boundPos);
                    }
                });
            }
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<VideoPost>> getDataBinder() {
        return (viewId, holder, item, position) -> {
            // The post is dereferenced without a check, so every item this binder receives must
            // carry a non-null post.
            final VideoPost post = item.data;
            holder.bind(R.id.iv_video_thumbnail, post.coverPictureUrl);
            holder.bind(R.id.tv_video_title, post.title);
            VideoViewerAndDurationLayout countTextView = (VideoViewerAndDurationLayout) holder.getView(R.id.layout_viewer_and_duration);
            // Style 6 is the mode used for special cards; VideoPostItem uses 5.
            countTextView.setStyle(6);
            countTextView.setDuration(DateUtils.formatDurationCn(post.duration));
            countTextView.setPlayNum(String.valueOf(post.playNum));
            //display author
            if (-11 == item.type) {
                holder.getView(R.id.iv_author_avatar).setVisibility(View.GONE);
                holder.getView(R.id.tv_author_name).setVisibility(View.GONE);
            } else {
                holder.bind(R.id.iv_author_avatar, post.avatarUrl);
                holder.bind(R.id.tv_author_name, post.nickname);
                holder.getView(R.id.iv_author_avatar).setVisibility(View.VISIBLE);
                holder.getView(R.id.tv_author_name).setVisibility(View.VISIBLE);
            }
            //set some tags
            holder.getItemView().setTag(R.id.list_item_pos, position);
            // These tags are what the click handler reads, so they are refreshed on every bind.
            holder.getItemView().setTag(R.id.list_item_data, item);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<VideoPost>> getDataTypeTeller() {
        // Claims only types -10 and -11, which also choose the author visibility above.
        return item -> -10 == item.type || -11 == item.type;
    }

    private HashMap<String, Object> buildStatMap(String title, int id, VideoPost post) {
        final HashMap<String, Object> map = new HashMap<>();
        final String tag = sourceTag;
        map.put("ac_sub_ct", tag);
        map.put("post_id", post.postId);
        // Both titles are percent-encoded with Uri.encode; for example, "My clip" becomes
        // "My%20clip".
        map.put("video_title", Uri.encode(post.title));
        map.put("special_title", Uri.encode(title));
        map.put("special_id", id);
        return map;
    }
}
