/*
 * Both methods start a fragment page through Navigator and give it the post under the same
 * argument key, so the fullscreen player and the share view read it the same way.
 */
package com.welvitix.android.module.videoplayer.helper;

import android.app.Activity;

import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.videoplayer.view.FullscreenShareView;
import com.welvitix.android.module.videoplayer.view.VideoPlayerFullscreenView;
import com.welvitix.android.lib.util.Navigator;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

/**
 * Opens the fullscreen player of a post, and the share sheet over it.
 */
public class ShareHelper {

    /**
     * The activity must be an EasyFragmentActivity; any other Activity makes the cast throw
     * ClassCastException before anything is launched.
     */
    public static void openFullScreen(Activity activity, VideoPost post) {
        Navigator.launchFragment((EasyFragmentActivity) activity, VideoPlayerFullscreenView.class)
                .putArgument("arg_video_post", post)
                .launch();
    }

    public static void share(EasyFragmentActivity activity, VideoPost post) {
        Navigator.launchFragment(activity, FullscreenShareView.class)
                .putArgument("arg_video_post", post)
                .launch();
    }
}
