package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.release.bean.PicturePost;

public class PicturePostBinder implements RecyclerBinder.ItemDescriptor<PicturePost> {

    @Override
    public int getLayoutId() {
        return R.layout.item_picture_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (itemView, holder) -> {
            holder.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions((ImageView) holder.findView(R.id.iv_author_avatar)));
            holder.setBinder(R.id.iv_thumbnail, ImageOptions.videoThumbnailOptions((ImageView) holder.findView(R.id.iv_thumbnail)));

            StatTags.setPageName(holder.getItemView(), "item");
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<PicturePost> getDataBinder() {
        return (itemView, dataHolder, dataObject, dataObjectIndex) -> {
            PicturePost post = dataObject;
            dataHolder.setData(R.id.iv_thumbnail, post.thumbUrl);
            dataHolder.setData(R.id.iv_author_avatar, post.avatar);
            dataHolder.setData(R.id.tv_title, post.title);
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<PicturePost> getDataTypeTeller() {
        return null;
    }
}
