/*
 * Finds the package name a video belongs to by trying three sources in turn and keeping the first
 * non-empty one.
 */
package com.welvitix.android.module.ve.helper;

import android.text.TextUtils;

import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.ve.pojo.VideoPreview;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class BelongPackageResolver {

    public static String resolveBelongPackageName(EasyFragment fragment, VideoPreview videoPreview) {
        String beyondPackageName = "";
        if (videoPreview != null) {
            beyondPackageName = videoPreview.beyondPackageName; // Get package name from VideoPreview
        }

        // The fallbacks are the fragment argument, then the activity's query parameter, both under
        // the same key. For example, a null preview and an empty argument return the query
        // parameter's value. The fragment must be non-null whenever the preview gives no name.
        if (TextUtils.isEmpty(beyondPackageName)) {
            String key = "arg_video_belong_package_name";
            beyondPackageName = fragment.getArgumentsSafe().getString(key, "");
            EasyFragmentLogger.debug("Argument beyondPackageName = %s", beyondPackageName);

            if (TextUtils.isEmpty(beyondPackageName)) {
                beyondPackageName = Navigator.getQueryParameter(fragment.getEasyFragmentActivity(), key, "");
                EasyFragmentLogger.debug("QueryParameter beyondPackageName = %s", beyondPackageName);
            }
        }
        return beyondPackageName;
    }

}
