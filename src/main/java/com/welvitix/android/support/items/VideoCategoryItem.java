/*
 * Provides the list header whose button opens a VideoFilterPopup to choose between latest and
 * hottest order. It claims the post with postId -5 and shows the current order as its label. The
 * constructor registers a filter callback that updates sortOrder and the popup, then tells the
 * CategoryChangeListener. The view binder rotates the filter icon to -180 degrees when the popup
 * opens and back to 0 when it is dismissed, using popupOpen to avoid rotating twice.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.view.VideoFilterPopup;

/**
 * List header item with the latest/hottest sort filter.
 */
public class VideoCategoryItem implements RecyclerBinder.ItemDescriptor<VideoPost> {

    public interface CategoryChangeListener {
        void onLatestSelected();
        void onHottestSelected();
    }

    /**
     * Holds "lastest" or any other string, and anything other than "lastest" counts as hottest.
     */
    private String sortOrder;
    private VideoFilterPopup filterPopup;
    private boolean popupOpen;
    private CategoryChangeListener listener;
    /**
     * Holds the icon from the most recent view binding, and the dismiss animation rotates that
     * view.
     */
    private View filterIcon;

    public VideoCategoryItem(VideoFilterPopup popup, CategoryChangeListener changeListener) {
        sortOrder = "lastest";
        filterPopup = popup;
        popupOpen = false;
        listener = changeListener;
        filterPopup.setOnFilterListener(order -> {
            // Choosing the order that is already active does nothing, so the listener fires only
            // on a real change.
            if (!sortOrder.equals(order)) {
                sortOrder = order;
                popup.setSortType(sortOrder);
                if ("lastest".equals(sortOrder)) {
                    if (listener != null) {
                        listener.onLatestSelected();
                    }
                } else {
                    if (listener != null) {
                        listener.onHottestSelected();
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_video_category_layout;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        // The popup's dismiss listener is replaced on each view binding, so only the latest header
        // resets popupOpen and the icon.
        return (viewId, holder) -> {
            filterIcon = holder.getView(R.id.iv_filter);
            View layout = holder.getView(R.id.rl_filter_btn);
            filterPopup.setOnDismissListener(() -> {
                popupOpen = false;
                filterIcon.animate().rotation(0f).setDuration(300);
            });
            layout.setOnClickListener(view -> {
                // The icon rotates only when popupOpen is false. Until the dismiss listener clears
                // it, repeated clicks do not rotate again.
                if (!popupOpen) {
                    filterIcon.animate().rotation(-180f).setDuration(300);
                    popupOpen = true;
                }
                // The same button toggles the popup: the first click opens it anchored to the
                // layout with the current order, and the next click dismisses it.
                if (filterPopup.isShowing()){
                    filterPopup.dismiss();
                } else {
                    filterPopup.showAnchored(layout, sortOrder);
                }
            });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<VideoPost> getDataBinder() {
        return (viewId, holder, item, position) -> {
            if (item != null) {
                // The label is set at bind time from sortOrder, so a change shows after the header
                // is bound again.
                if ("lastest".equals(sortOrder)) {
                    holder.bind(R.id.tv_filter, holder.getItemView().getContext().getString(R.string.latest));
                } else {
                    holder.bind(R.id.tv_filter, holder.getItemView().getContext().getString(R.string.hottest));
                }
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<VideoPost> getDataTypeTeller() {
        // Claims only the post whose postId is -5, which GameVideoItem leaves out.
        return item -> -5l == item.postId;
    }
}
