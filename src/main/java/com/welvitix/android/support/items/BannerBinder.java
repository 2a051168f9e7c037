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

public class BannerBinder implements RecyclerBinder.ItemDescriptor<ListItem<List<Banner>>> {
    private BannerClickListener listener;
    private String section;

    public BannerBinder(String section, BannerClickListener listener) {
        this.listener = listener;
        this.section = section;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_banner_style1;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        RecyclerBinder.ItemViewBinder viewBinder = (itemView, holder) -> {
            StatTags.setPageName(holder.getItemView(), "item");

            holder.setBinder(R.id.iv_banner, ImageOptions.videoThumbnailOptions((ImageView) holder.findView(R.id.iv_banner)));

            holder.getItemView().setOnClickListener(v -> {
                Object data = holder.getItemView().getTag();
                Banner banner = (Banner) data;
                if (listener != null && banner != null) {

                    HashMap statMap = buildBannerStatMap(banner, holder.getDataPosition());
                    StatTags.setParamsTag(v, statMap);

                    listener.onBannerClick(v, banner);
                }
            });
        };
        return viewBinder;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Banner>>> getDataBinder() {
        RecyclerBinder.ItemDataBinder dataBinder = (RecyclerBinder.ItemDataBinder<ListItem<List<Banner>>>)
                (itemView, dataHolder, dataObject, dataObjectIndex) -> {
                    List<Banner> banners = dataObject.data;
                    if (banners != null && banners.size() > 0) {
                        Banner banner = banners.get(0);
                        dataHolder.setData(R.id.iv_banner, banner.bgPictureUrl);
                        dataHolder.setData(R.id.tv_description, banner.title);

                        dataHolder.getItemView().setTag(banner);
                    }
                };

        return dataBinder;
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Banner>>> getDataTypeTeller() {
        return dataObject -> {
            return dataObject.type == 12 && SupportStyle.isAdStyleAvailable(1, dataObject.style);
        };
    }

    private HashMap buildBannerStatMap(Banner banner, int position) {
        HashMap statMap = new HashMap();
        statMap.put("", section);
        statMap.put("section", section + "_banner_style1");
        statMap.put("title", Uri.encode("" + banner.title));
        statMap.put("banner_id", String.valueOf(banner.id));
        statMap.put("pos", String.valueOf(position));
        return statMap;
    }

    public interface BannerClickListener {
        void onBannerClick(View itemView, Banner banner);
    }
}
