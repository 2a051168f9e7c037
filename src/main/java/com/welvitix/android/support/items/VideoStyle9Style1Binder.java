/*
 * Binds a video card that shows thumbnail, author avatar and name, play count, duration and title
 * from a VideoPost. Image options are set once per holder in the view binder, and every data bind
 * then writes the post's fields into the views. The row is named "item" for stats, and no click
 * handling is set here.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.VideoViewerAndDurationLayout;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.VideoPost;

public class VideoStyle9Style1Binder implements RecyclerBinder.ItemDescriptor<VideoPost> {
    @Override
    public int getLayoutId() {
        return R.layout.item_video_style9_style1_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            // Avatar and thumbnail get their image options here, so the data binder only has to
            // pass URLs.
            binderHolder.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) binderHolder.findView(R.id.iv_author_avatar)));
            binderHolder.setBinder(R.id.iv_video_thumbnail,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_video_thumbnail)));
            StatTags.setPageName(binderHolder.getItemView(), "item");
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
            // Style 10 is applied on every bind, before the play count and duration are set. The
            // play count is written as its decimal text, and the duration is formatted by
            // DateUtils.formatDurationCn.
            videoViewerAndDurationLayout.setStyle(10);
            videoViewerAndDurationLayout.setPlayNum(String.valueOf(data.playNum));
            videoViewerAndDurationLayout.setDuration(DateUtils.formatDurationCn(data.duration));
            dataHolder.setData(R.id.tv_video_brief, data.title);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }
}
