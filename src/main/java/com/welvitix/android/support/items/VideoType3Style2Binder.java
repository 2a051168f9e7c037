/*
 * Binds a compact video card that shows only a thumbnail and a title from a VideoPost. The view
 * binder sets thumbnail image options and the stat page name once per holder, and each data bind
 * writes the cover URL and title. No click handling or author fields are used.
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

public class VideoType3Style2Binder implements RecyclerBinder.ItemDescriptor<VideoPost> {
    @Override
    public int getLayoutId() {
        return R.layout.item_video_type3_style2_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            binderHolder.setBinder(R.id.iv_video_thumbnail,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_video_thumbnail)));
            StatTags.setPageName(binderHolder.getItemView(), "item");
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        return (binderView, dataHolder, data, subData) -> {
            // The cover URL goes into the thumbnail that the view binder set up with image
            // options; the data binder reads data's fields directly, so it expects a non-null
            // post.
            dataHolder.setData(R.id.iv_video_thumbnail, data.coverPictureUrl);
            dataHolder.setData(R.id.tv_video_brief, data.title);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
        return null;
    }
}
