/*
 * Resolves the name a page is reported under. With no fragment it falls back to the "ac_sub_ct"
 * entry of StatManager's shared params; otherwise it asks the view type for its own name.
 */
package com.welvitix.android.lib.stat.page;

import android.text.TextUtils;

import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.SimpleBaseView;

import net.neevek.android.lib.easyfragment.EasyFragment;

public class PageNames {

    public static String getPageName(EasyFragment fragment) {

        String pageName;

        if(fragment==null){

            // This can be null when the params map has no "ac_sub_ct" entry, because this branch
            // has no fallback.
            pageName = StatManager.getInstance().getParams().get("ac_sub_ct");

        }else {

            pageName = "";

            // The types are tested in this order, so a fragment matching more than one uses the
            // first branch that matches.
            if (fragment instanceof BaseView) {

                pageName = ((BaseView) fragment).getStatPageName();

            } else if (fragment instanceof BaseInnerView) {

                pageName = ((BaseInnerView) fragment).getStatPageName();

            } else if(fragment instanceof SimpleBaseView){

                pageName = ((SimpleBaseView) fragment).getPageAlias();

            }

            // The simple class name covers a null or empty name and unlisted fragment types; a
            // plain fragment of class HomeFragment yields "HomeFragment".
            if (TextUtils.isEmpty(pageName)) {

                pageName = fragment.getClass().getSimpleName();
            }
        }

        return pageName ;
    }
}
