/*
 * Binds a video card with thumbnail, author avatar, author name and title from a VideoPost,
 * without the play-count and duration layout. Image options for the avatar and thumbnail are set
 * once per holder. Each data bind then writes URLs and text straight from the post.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.base.VideoPost;

public class VideoType9Style2Binder implements RecyclerBinder.ItemDescriptor<VideoPost> {
    @Override
    public int getLayoutId() {
        return R.layout.item_video_type9_style2_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            binderHolder.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) binderHolder.findView(R.id.iv_author_avatar)));
            binderHolder.setBinder(R.id.iv_video_thumbnail,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_video_thumbnail)));
            // The whole row is named "item" for stats, and no click listener is attached here.
            StatTags.setPageName(binderHolder.getItemView(), "item");
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        // Reads data's fields directly, so it expects a non-null VideoPost on every bind.
        return (binderView, dataHolder, data, subData) -> {
            dataHolder.setData(R.id.iv_video_thumbnail, data.coverPictureUrl);
            dataHolder.setData(R.id.iv_author_avatar, data.avatarUrl);
            dataHolder.setData(R.id.tv_author_name, data.nickname);
            dataHolder.setData(R.id.tv_video_brief, data.title);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }
}
