/*
 * PagerAdapter that inflates one banner page per item and loads the page's background image with a
 * placeholder. On tap it attaches statistics parameters to the view, then passes the banner and
 * its position to the click listener. Pages are created in instantiateItem and removed in
 * destroyItem. The inflated view itself is the page key, and isViewFromObject matches it by
 * identity.
 */
package com.welvitix.android.module.community.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.module.community.pojo.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerStyle2Adapter extends PagerAdapter {
    private Context context;
    private OnBannerClickListener listener;
    /**
     * The initializer is replaced by the constructor argument, which may be null; getCount then
     * reports zero pages.
     */
    private List<Banner> banners = new ArrayList<>();
    private String source;

    public BannerStyle2Adapter(Context context, String source, List<Banner> banners, OnBannerClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.banners = banners;
        this.source = source;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_banner_style2_child, container, false);
        bindItem(itemView, position);
        // The page must be added to the container here; destroyItem later removes this same view.
        container.addView(itemView);
        return itemView;
    }

    private void bindItem(View itemView, final int position) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_banner);
        final Banner banner = banners.get(position);
        StatTags.setPageName(imageView, "item");
        int placeHolder = R.drawable.ic_banner_style2_default_bg;
        GlideImageLoader.getInstance().loadWithPlaceholder(imageView, banner.bgPictureUrl, placeHolder);
        // With a null listener, a tap neither records statistics nor calls back.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                StatTags.setParamsTag(v, buildStatMap(banner, position));
                listener.onBannerClick(banner, position);
            }
        });
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners == null ? 0 : banners.size();
    }

    private HashMap buildStatMap(Banner banner, int position) {
        HashMap map = new HashMap();
        // For source "home" at position 2 this gives ac_sub_ct "home", section
        // "home_banner_style2" and pos "2". The title is URI-encoded, and a null title becomes the
        // text "null".
        String value = source;
        map.put("ac_sub_ct", value);
        map.put("section", value + "_banner_style2");
        map.put("title", Uri.encode("" + banner.title));
        map.put("banner_id", String.valueOf(banner.id));
        map.put("pos", String.valueOf(position));
        return map;
    }

    public interface OnBannerClickListener {
        void onBannerClick(Banner banner, int position);
    }
}
