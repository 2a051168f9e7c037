/*
 * Describes how one banner row in a recycler list is built, bound and clicked, for list items of
 * type 8 that carry a Banner. The view binder sets up the image options and a click handler once
 * per view. The data binder loads the banner picture and stores the whole ListItem as the item
 * view's tag. On a click the handler reads that tag back, attaches a statistics parameter map
 * built from it and the holder position, then notifies the listener.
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
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.Banner;
import com.welvitix.android.module.community.pojo.base.ListItem;

import java.util.HashMap;

public class BannerItem implements RecyclerBinder.ItemDescriptor<ListItem<Banner>> {
    /**
     * Base name for the statistics section value; for example "home" is reported as section
     * "home_banner".
     */
    private String section;
    private BannerClickListener listener;

    public interface BannerClickListener {
        void onBannerClick(View view, Banner banner);
    }

    public BannerItem(String section, BannerClickListener listener) {
        this.section = section;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_banner;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (view, vh) -> {
            StatTags.setPageName(vh.getItemView(), "item");
            vh.bind(R.id.iv_banner, ImageOptions.videoCoverOptions((ImageView) vh.getView(R.id.iv_banner)));
            vh.getItemView().setOnClickListener(v -> {
                // The tag is the ListItem stored by the data binder; until a banner has been bound
                // it is null and the click does nothing.
                ListItem<Banner> item = (ListItem<Banner>) vh.getItemView().getTag();
                Banner b = item == null ? null : item.data;
                // Without a listener or a banner, no statistics are attached and nothing is
                // reported.
                if (listener != null && b != null) {
                    StatTags.setParamsTag(v, buildStatMap(item, vh.getItemPosition()));
                    listener.onBannerClick(v, b);
                }
            });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<Banner>> getDataBinder() {
        return (view, vh, data, pos) -> {
            Banner b = data.data;
            if (b != null) {
                vh.bind(R.id.iv_banner, b.bgPictureUrl);
                vh.getItemView().setTag(data);
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<Banner>> getDataTypeTeller() {
        // Claims only list items whose type field equals 8.
        return data -> data.type == 8;
    }


    private HashMap buildStatMap(ListItem<Banner> item, int position) {
        HashMap map = new HashMap();
        map.put("", this.section);
        map.put("section", this.section + "_banner");

        // The title is percent-encoded, so "Top Games" becomes "Top%20Games"; banner_id is added
        // only when the item carries a banner.
        if (item != null) {
            map.put("title", Uri.encode(item.title));
            if (item.data != null) {
                map.put("banner_id", String.valueOf(item.data.id));
            }
        }

        // pos is the holder position read at click time, not a position stored with the data.
        map.put("pos", String.valueOf(position));
        return map;
    }
}
