/*
 * Binds a video card with thumbnail, avatar, name, play count, duration and title, and adds a tap
 * on the author avatar that reports tracking data and notifies a VideoClickCallback. The data
 * binder stores the VideoPost as the row view's tag. The avatar's click listener reads that tag
 * back, together with the list item and row position that the RecyclerView carries as tags. So
 * data must be bound, and the RecyclerView tagged, before the avatar is tapped.
 */
package com.welvitix.android.support.items;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.VideoViewerAndDurationLayout;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;

import java.util.HashMap;

public class VideoType3Style1Binder implements RecyclerBinder.ItemDescriptor<VideoPost> {
    private VideoClickCallback listener;
    private String source;

    public VideoType3Style1Binder(String source, VideoClickCallback listener) {
        this.listener = listener;
        this.source = source;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_type3_style1_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            binderHolder.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) binderHolder.findView(R.id.iv_author_avatar)));
            binderHolder.setBinder(R.id.iv_video_thumbnail,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_video_thumbnail)));
            StatTags.setPageName(binderHolder.getItemView(), "item");
            StatTags.setPageName(binderHolder.findView(R.id.iv_author_avatar), "avatar");
            // Only the avatar gets a click listener from this binder.
            binderHolder.findView(R.id.iv_author_avatar).setOnClickListener(createItemClickListener(binderView, binderHolder));
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        return (binderView, dataHolder, data, subData) -> {
            dataHolder.setData(R.id.iv_video_thumbnail, data.coverPictureUrl);
            dataHolder.setData(R.id.iv_author_avatar, data.avatarUrl);
            dataHolder.setData(R.id.tv_author_name, data.nickname);
            VideoViewerAndDurationLayout videoViewerAndDurationLayout =
                (VideoViewerAndDurationLayout) dataHolder.findView(R.id.layout_viewer_and_duration);
            videoViewerAndDurationLayout.setStyle(10);
            videoViewerAndDurationLayout.setPlayNum(String.valueOf(data.playNum));
            videoViewerAndDurationLayout.setDuration(DateUtils.formatDurationCn(data.duration));
            dataHolder.setData(R.id.tv_video_brief, data.title);
            // The avatar click finds the post through this tag, so it must be set on every bind.
            dataHolder.getItemView().setTag(data);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }

    public interface VideoClickCallback {
        void onClick(View view, VideoPost videoPost, View itemView);
    }

    /**
     * Returns the avatar's click handler. binderView is the RecyclerView hosting the row and is
     * expected to carry list_item_data and list_item_pos tags; the int cast needs the pos tag.
     */
    private View.OnClickListener createItemClickListener(final RecyclerView binderView, final RecyclerBinder.BinderHolder binderHolder) {
        return v -> {
            VideoPost videoPost = (VideoPost) binderHolder.getItemView().getTag();
            ListItem listItem = (ListItem) binderView.getTag(R.id.list_item_data);
            int binderPosition = (int) binderView.getTag(R.id.list_item_pos);
            // Read at click time, so sub_pos follows the data the holder currently shows.
            int dataPosition = binderHolder.getDataPosition();
            HashMap params = buildTrackingParams(listItem, binderPosition, videoPost, dataPosition);
            StatTags.setParamsTag(v, params);
            // The row view is passed along with the clicked avatar view.
            listener.onClick(v, videoPost, binderHolder.getItemView());
        };
    }

    /**
     * Example: source "home", row pos 1, post 42 at data position 3 gives section
     * "home_game_video1", pos "1", post_id "42", sub_pos "3". title, video_title and game_id are
     * added only when their objects are non-null.
     */
    private HashMap<String, String> buildTrackingParams(ListItem listItem, int binderPos, VideoPost data, int dataPos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ac_sub_ct", source);
        params.put("section", source + "_game_video1");

        params.put("pos", String.valueOf(binderPos));
        if (listItem != null) params.put("title", Uri.encode(listItem.title));
        if (data != null) {
            params.put("video_title", Uri.encode(data.title));
            params.put("post_id", String.valueOf(data.postId));
            if (data.game != null) params.put("game_id", String.valueOf(data.game.gameId));
        }
        params.put("sub_pos", String.valueOf(dataPos));
        return params;
    }
}
