package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.lib.glide.transform.TopCropTransformation;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.pojo.base.ListItem;

public class SpecialHeadBinder implements RecyclerBinder.ItemDescriptor<ListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_special_head;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (itemView, holder) -> {
            ImageViewBinder imageViewBinder = new ImageViewBinder((ImageView) holder.findView(R.id.iv_head_bg));
            imageViewBinder.placeholder(R.drawable.default_background);

            int screenWidth = ScreenUtil.getScreenWidth();
            int width = screenWidth;
            int height = screenWidth * 19 / 36;
            imageViewBinder.transform(new TopCropTransformation(width, height));
            holder.setBinder(R.id.iv_head_bg, imageViewBinder);
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
        return (itemView, dataHolder, dataObject, dataObjectIndex) -> {
            if (dataObject != null) {
                dataHolder.setData(R.id.iv_head_bg, dataObject.data);
                dataHolder.setData(R.id.tv_head_title, dataObject.title);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
        return dataObject -> -6 == dataObject.type;
    }
}
