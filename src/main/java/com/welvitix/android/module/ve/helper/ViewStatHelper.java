/*
 * Tags a view with its page's statistics parameters. getStatParams builds a fresh one-entry map
 * holding the page name under "ac_sub_ct", and reportView copies it into another new map that it
 * sets as the view's params tag.
 */
package com.welvitix.android.module.ve.helper;

import android.view.View;

import java.util.HashMap;

import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.page.StatTags;

import net.neevek.android.lib.easyfragment.EasyFragment;

public class ViewStatHelper {

    public static void reportView(EasyFragment fragment, View view) {
        HashMap params = new HashMap();
        params.putAll(getStatParams(fragment)); // 统计-页面标识
        StatTags.setParamsTag(view, params);
    }

    public static HashMap getStatParams(EasyFragment fragment) {
        String pageName = PageNames.getPageName(fragment);
        HashMap params = new HashMap(1);
        String key = "ac_sub_ct";
        params.put(key, pageName);
        return params;
    }

}
