/*
 * Opens the picture release editor in one of two ways: directly as a fragment with the path as an
 * argument, or through an in-app URL whose query carries the path.
 */
package com.welvitix.android.module.release.route;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.release.view.PictureEditReleaseView;

import java.net.URLEncoder;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class PublishPictureNavigator {
    public static void openPictureEdit(EasyFragmentActivity activity, String imagePath) {
        Navigator.launchFragment(activity, PictureEditReleaseView.class)
                 .withString("image_path", imagePath)
                 .start();
    }

    public static void openPublishPicture(String imagePath) {
        // The path is URL-encoded so it survives as one query value, so /sdcard/a b.png becomes
        // %2Fsdcard%2Fa+b.png. PictureEditReleaseView decodes it when no argument is present.
        String url = "tictac://Main/publishPicture?image_path=" + URLEncoder.encode(imagePath);
        Navigator.openUrl(AppContextProvider.getContext(), url);
    }
}
