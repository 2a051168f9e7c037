/*
 * Resolves the video's path using the same three-step lookup as the package resolver: the preview
 * field, then the fragment argument "arg_video_path", then the query parameter with that key.
 */
package com.welvitix.android.module.ve.helper;

import android.text.TextUtils;

import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.ve.pojo.VideoPreview;

import java.net.URLDecoder;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class VideoPathResolver {

    public static String resolveVideoPath(EasyFragment fragment, VideoPreview videoPreview) {
        String videoPath = "";
        if (videoPreview != null) {
            videoPath = videoPreview.videoPath; // Get path from VideoPreview
        }

        if (TextUtils.isEmpty(videoPath)) {
            String key = "arg_video_path";
            videoPath = fragment.getArgumentsSafe().getString(key, "");
            EasyFragmentLogger.debug("Argument videoPath = %s", videoPath);

            if (TextUtils.isEmpty(videoPath)) {
                videoPath = Navigator.getQueryParameter(fragment.getEasyFragmentActivity(), key, "");
                // Only the query parameter is URL-decoded, with the one-argument
                // URLDecoder.decode. For example, "%2Fsdcard%2Fa+b.mp4" becomes "/sdcard/a b.mp4".
                // Preview and argument values are returned as stored.
                videoPath = URLDecoder.decode(videoPath);
                EasyFragmentLogger.debug("QueryParameter videoPath = %s", videoPath);
            }
        }
        return videoPath;
    }

}
