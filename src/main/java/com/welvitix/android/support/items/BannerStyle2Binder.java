/*
 * Binds a banner row whose list of Banner objects is shown through a HomeDBGView fed by a
 * BannerStyle2Adapter. The view binder tags the row for stats once per holder, and the data binder
 * builds a fresh adapter on every bind from the item's list. Clicks inside the adapter reach the
 * BannerClickCallback with only the clicked banner, without the position. The type teller decides
 * which list items this binder claims.
 */
package com.welvitix.android.support.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.ui.HomeDBGView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.adapter.BannerStyle2Adapter;
import com.welvitix.android.module.community.pojo.Banner;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.style.SupportStyle;

import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class BannerStyle2Binder implements RecyclerBinder.ItemDescriptor<ListItem<List<Banner>>> {
    private HomeDBGView bannerView;
    private BannerClickCallback listener;
    private EasyFragmentActivity activity;
    private String source;

    public BannerStyle2Binder(EasyFragmentActivity activity, String source, BannerClickCallback listener) {
        this.listener = listener;
        this.activity = activity;
        this.source = source;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_banner_style2;
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemViewBinder getViewBinder() {
        return (binderView, binderHolder) -> {
            StatTags.setPageName(binderHolder.getItemView(), "item");
            // Holds only the view from the most recently created holder. Data binds look up the
            // view from their own holder.
            bannerView = binderHolder.getItemView().findViewById(R.id.include_home_dbg_banner);
        };
    }

    @NonNull
    @Override
    public RecyclerBinder.ItemDataBinder<ListItem<List<Banner>>> getDataBinder() {
        return (binderView, dataHolder, data, subData) -> {
            List<Banner> bannerData = data.data;
            HomeDBGView bannerView = dataHolder.getItemView().findViewById(R.id.include_home_dbg_banner);
            // A new adapter is made on every bind, so the HomeDBGView always shows the current
            // item's list; activity and source are handed to it as given.
            bannerView.setAdapter(new BannerStyle2Adapter(activity, source, bannerData, new BannerStyle2Adapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(Banner banner, int position) {
                    // A null callback turns banner clicks into no-ops.
                    if (listener != null) listener.onClick(banner);
                }
            }));
        };
    }

    @Nullable
    @Override
    public RecyclerBinder.ItemDataTypeTeller<ListItem<List<Banner>>> getDataTypeTeller() {
        // Claims only items of type 12 whose style passes the style-2 availability check; because
        // of the short-circuit &&, the style check runs only for type-12 items.
        return item -> item.type == 12 && SupportStyle.isAdStyleAvailable(2, item.style);
    }

    /**
     * Receives the tapped banner; the adapter's position argument is not passed on.
     */
    public interface BannerClickCallback {
        void onClick(Banner data);
    }
}
