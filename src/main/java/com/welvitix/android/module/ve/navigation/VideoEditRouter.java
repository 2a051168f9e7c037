package com.welvitix.android.module.ve.navigation;

import android.os.Bundle;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.view.ChooseMediaView;
import com.welvitix.android.module.ve.view.VideoEditCoverView;
import com.welvitix.android.module.ve.view.VideoEditGenerateView;
import com.welvitix.android.module.ve.view.VideoEditMusicView;
import com.welvitix.android.module.ve.view.VideoEditReleaseView;
import com.welvitix.android.module.ve.view.VideoLabelView;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class VideoEditRouter {
    public static void openHome(String path, String packageName) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("tictac://Main/videoEditHome");
        urlBuilder.append("?");
        urlBuilder.append("arg_video_path");
        urlBuilder.append("=");
        urlBuilder.append(URLEncoder.encode(path));
        urlBuilder.append("&");
        urlBuilder.append("arg_video_belong_package_name");
        urlBuilder.append("=");
        urlBuilder.append(packageName);
        // Takes the context from AppContextProvider, so callers need no activity of their own.
        Navigator.openUrl(AppContextProvider.getContext(), urlBuilder.toString());
    }

    public static void openMusicEdit(EasyFragmentActivity activity, VideoPreview videoPreview) {
        Navigator.launchFragment(activity, VideoEditMusicView.class)
                 .putArg("arg_video_preview", videoPreview).launch();
    }

    public static void openCoverEdit(EasyFragmentActivity activity, VideoPreview videoPreview) {
        Navigator.launchFragment(activity, VideoEditCoverView.class)
                 .putArg("arg_video_preview", videoPreview).launch();
    }

    public static void openGenerate(EasyFragmentActivity activity, VideoPreview videoPreview) {
        Navigator.launchFragment(activity, VideoEditGenerateView.class)
                 .putArg("arg_video_preview", videoPreview).launch();
    }

    public static void openRelease(EasyFragmentActivity activity, VideoPreview videoPreview) {
        Navigator.launchFragment(activity, VideoEditReleaseView.class)
                 .putArg("arg_video_preview", videoPreview).launch();
    }

    /**
     * The post travels as a Parcelable in a Bundle beside the route URL rather than in a query
     * string.
     */
    public static void openShare(VideoPost videoPost) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_video_post", videoPost);
        Navigator.openUrl(AppContextProvider.getContext(), "tictac://Main/videoEditShare", bundle);
    }

    /**
     * Passes the label screen its two strings under the keys desc and game, and the current
     * selection as an ArrayList of Parcelable GameLabel items under selectList.
     */
    public static void openLabel(EasyFragmentActivity activity, String desc, String game,
                                 ArrayList<GameLabel> selectList) {
        Navigator.launchFragment(activity, VideoLabelView.class)
                 .putArg("desc", desc)
                 .putArg("game", game)
                 .putArg("selectList", selectList)
                 .launch();
    }

    /**
     * Opens the same ChooseMediaView as openChooseMediaWithAction, but without an arg_action
     * argument.
     */
    public static void openChooseMedia(EasyFragmentActivity activity, int type) {
        Navigator.launchFragment(activity, ChooseMediaView.class)
                 .putArg("arg_type", type).launch();
    }

    /**
     * Adds an arg_action value to the arg_type that openChooseMedia sends; the meaning of both
     * numbers is up to the screen that reads them.
     */
    public static void openChooseMediaWithAction(EasyFragmentActivity activity, int type, int action) {
        Navigator.launchFragment(activity, ChooseMediaView.class)
                 .putArg("arg_type", type)
                 .putArg("arg_action", action)
                 .launch();
    }
}
