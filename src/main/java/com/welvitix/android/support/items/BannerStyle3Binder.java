/*
 * Binds a three-slot banner row, one image on the left and two stacked on the right, each showing
 * one Banner from the item's list. The view binder runs once per holder and sets stat page names,
 * image options and one click listener per slot. The data binder then loads the first three
 * banners' images and stores each Banner as a tag on its slot view, keyed by that view's own id.
 * When a slot is clicked, its listener reads that tag back, builds tracking parameters, attaches
 * them to the view with StatTags and calls the BannerItemClickCallback. A slot does nothing on
 * click until a data bind has tagged it.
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
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.HashMap;
import java.util.List;

public class BannerStyle3Binder implements RecyclerBinder.ItemDescriptor<ListItem<List<Banner>>> {
    private BannerItemClickCallback listener;
    private String source;

    public BannerStyle3Binder(String source, BannerItemClickCallback listener) {
        this.listener = listener;
        this.source = source;
    }

    @Override public int getLayoutId() {
        return R.layout.item_banner_style3;
    }

    @NonNull
    @Override public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            // Page names go on each of the three image views rather than on the row itself.
            trackBannerExposure(binderHolder);
            binderHolder.setBinder(R.id.iv_banner_left, ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_banner_left)));
            binderHolder.setBinder(R.id.iv_banner_right_top,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_banner_right_top)));
            binderHolder.setBinder(R.id.iv_banner_right_bottom,
                ImageOptions.videoThumbnailOptions((ImageView) binderHolder.findView(R.id.iv_banner_right_bottom)));
            binderHolder.findView(R.id.iv_banner_left).setOnClickListener(v -> {
                // The tag is read under the same id the data binder uses as its key; sub_pos 1
                // marks the left slot, 2 the right top and 3 the right bottom.
                Banner data = (Banner) v.getTag(R.id.iv_banner_left);
                if (data != null) {
                    // The position is read at click time rather than captured earlier, so it
                    // matches the data the holder shows when tapped.
                    int dataPosition = binderHolder.getDataPosition();
                    HashMap bannerTrackingParams = buildBannerTrackingParams(data, dataPosition, 1);
                    StatTags.setParamsTag(v, bannerTrackingParams);
                    notifyBannerClick(v, data);
                }
            });
            binderHolder.findView(R.id.iv_banner_right_top).setOnClickListener(v -> {
                Banner data = (Banner) v.getTag(R.id.iv_banner_right_top);
                if (data != null) {
                    int dataPosition = binderHolder.getDataPosition();
                    HashMap bannerTrackingParams = buildBannerTrackingParams(data, dataPosition, 2);
                    StatTags.setParamsTag(v, bannerTrackingParams);
                    notifyBannerClick(v, data);
                }
            });
            binderHolder.findView(R.id.iv_banner_right_bottom).setOnClickListener(v -> {
                Banner data = (Banner) v.getTag(R.id.iv_banner_right_bottom);
                if (data != null) {
                    int dataPosition = binderHolder.getDataPosition();
                    HashMap bannerTrackingParams = buildBannerTrackingParams(data, dataPosition, 3);
                    StatTags.setParamsTag(v, bannerTrackingParams);
                    notifyBannerClick(v, data);
                }
            });
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Banner>>> getDataBinder() {
        return (binderView, dataHolder, data, subData) -> {
            List<Banner> bannerList = data.data;
            // Needs at least three banners. With fewer, or with a null list, it only logs and
            // leaves the slot views untouched. Any entries after the third are ignored.
            if (bannerList != null && bannerList.size() > 2) {
                dataHolder.setData(R.id.iv_banner_left, bannerList.get(0).bgPictureUrl);
                dataHolder.setData(R.id.iv_banner_right_top, bannerList.get(1).bgPictureUrl);
                dataHolder.setData(R.id.iv_banner_right_bottom, bannerList.get(2).bgPictureUrl);

                // Each tag is keyed by its view's own id, which is the key the matching click
                // listener reads.
                dataHolder.findView(R.id.iv_banner_left).setTag(R.id.iv_banner_left, bannerList.get(0));
                dataHolder.findView(R.id.iv_banner_right_top).setTag(R.id.iv_banner_right_top, bannerList.get(1));
                dataHolder.findView(R.id.iv_banner_right_bottom).setTag(R.id.iv_banner_right_bottom, bannerList.get(2));
            } else {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.error("error -> banner < 3");
            }
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Banner>>> getDataTypeTeller() {
        return item -> item.type == 12 && SupportStyle.isAdStyleAvailable(3, item.style);
    }

    public interface BannerItemClickCallback {
        void onClick(View view, Banner banner);
    }

    private void notifyBannerClick(View v, Banner banner) {
        // Callers already skip null tags, but this also returns early on null, and a missing
        // listener makes the click a no-op.
        if (banner == null) return;
        if (listener != null) listener.onClick(v, banner);
    }

    private void trackBannerExposure(RecyclerBinder.BinderHolder holder) {
        StatTags.setPageName(holder.findView(R.id.iv_banner_left), "item");
        StatTags.setPageName(holder.findView(R.id.iv_banner_right_top), "item");
        StatTags.setPageName(holder.findView(R.id.iv_banner_right_bottom), "item");
    }

    /**
     * Source fills ac_sub_ct and prefixes section. Example: source "home", banner id 7, data
     * position 4, right-bottom slot gives section "home_banner_style3", banner_id "7", pos "4",
     * sub_pos "3". The binderPos argument receives the holder's data position.
     */
    private HashMap buildBannerTrackingParams(Banner banner, int binderPos, int dataPos) {
        HashMap<String, String> params = new HashMap<>();
        String section = source;
        params.put("ac_sub_ct", section);
        params.put("section", section + "_banner_style3");
        // Joining with "" turns a null title into the text "null" before encoding, so Uri.encode
        // never receives null.
        params.put("title", Uri.encode("" + banner.title));
        params.put("banner_id", String.valueOf(banner.id));
        // 顺序位置
        params.put("pos", String.valueOf(binderPos));
        // 在banner中的第几个
        params.put("sub_pos", String.valueOf(dataPos));
        return params;
    }
}
