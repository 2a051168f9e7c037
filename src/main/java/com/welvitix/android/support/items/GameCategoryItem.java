/*
 * Binds one game category cell with a background image and a name; GameCategoryListItem uses it as
 * the cell type of its two-column grid. The view binder sets the statistics page name and image
 * options once per holder, and the data binder fills the cell and keeps the GameCategory in the
 * item view's tag.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.GameCategory;

public class GameCategoryItem implements RecyclerBinder.ItemDescriptor<GameCategory> {

    @Override
    public int getLayoutId() {
        return R.layout.item_category_list_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> {
                reportExposure(holder);
                holder.setBinder(R.id.iv_category_bg, ImageOptions.videoThumbnailOptions((ImageView) holder.findView(R.id.iv_category_bg)));
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<GameCategory> getDataBinder() {
        return (view, holder, item, position) -> {
            // A null item leaves the cell as it was and sets no tag.
            if (item != null) {
                holder.setContent(R.id.iv_category_bg, item.imgUrl);
                holder.setContent(R.id.tv_category_description, item.name);
                holder.getItemView().setTag(item);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<GameCategory> getDataTypeTeller() {
        return null;
    }
    private void reportExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.getItemView(), "game_category");
    }
}
