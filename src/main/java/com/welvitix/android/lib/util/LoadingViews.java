/*
 * Shows a loading view through CommunityNavigator and removes a LoadingView from the top of an
 * activity's fragment stack; null activities are ignored.
 */
package com.welvitix.android.lib.util;

import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.view.LoadingView;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;
import net.neevek.android.lib.easyfragment.FragmentStack;

public class LoadingViews {
    public static void releaseActivity(EasyFragmentActivity activity) {
        if(activity != null) {
            CommunityNavigator.showLoading(activity);
        }
    }

    public static void removeTopLoadingView(EasyFragmentActivity activity) {
        if (activity != null) {
            FragmentStack fs = activity.getFragmentStack();
            int topViewIndex = fs.size() - 1;
            // Needs at least two fragments, so the bottom one is never removed even when it is a
            // LoadingView; a top fragment of any other type is left alone.
            if (topViewIndex > 0 && fs.getFragmentAt(topViewIndex) instanceof LoadingView) {
                fs.removeAt(topViewIndex);
            }
        }
    }
}
