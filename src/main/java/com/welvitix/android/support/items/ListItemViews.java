package com.welvitix.android.support.items;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.community.pojo.base.ListItem;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class ListItemViews {

    public static void bindMoreButton(ListItem item, RecyclerBinder.DataHolder dataHolder) {
        // more button
        String itemMoreUrl = item.extraData == null ? null : item.extraData.jumpUrl;
        View itemMore = dataHolder.findView(R.id.item_more);
        if (!TextUtils.isEmpty(itemMoreUrl)) {
            itemMore.setTag(R.id.item_more_link, itemMoreUrl);
            itemMore.setVisibility(View.VISIBLE);
        } else {
            itemMore.setVisibility(View.GONE);
        }
    }

    public static void openPage(EasyFragmentActivity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("animate", true);
        Navigator.openUrl(activity, url, bundle);
    }

    public static void tagItemView(View itemView, ListItem item, int dataObjectIndex) {
        itemView.setTag(R.id.list_item_pos, dataObjectIndex);
        itemView.setTag(R.id.list_item_data, item);
    }
}
