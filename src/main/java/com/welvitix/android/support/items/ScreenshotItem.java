/*
 * Binds one screenshot cell from a list of plain strings: the view binder installs transform image
 * options on the single ImageView once per holder, and the data binder hands each string to that
 * view as its content.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.ImageOptions;

public class ScreenshotItem implements RecyclerBinder.ItemDescriptor<String> {
    @Override
    public int getLayoutId() {
        return R.layout.item_game_screenshot;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, holder) -> holder.setBinder(R.id.iv_game_screenshot, ImageOptions.videoThumbnailTransformOptions((ImageView) holder.findView(R.id.iv_game_screenshot)));
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<String> getDataBinder() {
        return (view, holder, item, position) -> holder.setContent(R.id.iv_game_screenshot, item);
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<String> getDataTypeTeller() {
        return null;
    }
}
