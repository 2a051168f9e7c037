package com.welvitix.android.module.community.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welvitix.android.activity.ClearMemoryActivity;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.community.pojo.AnimationInfo;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.view.AboutView;
import com.welvitix.android.module.community.view.AuthorizationView;
import com.welvitix.android.module.community.view.ClearMemoryView;
import com.welvitix.android.module.community.view.DailyBestGameView;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.community.view.FeedbackView;
import com.welvitix.android.module.community.view.FloatGuideView;
import com.welvitix.android.module.community.view.GameDetailView;
import com.welvitix.android.module.community.view.GameDetailWithoutVideoView;
import com.welvitix.android.module.community.view.GameInfoView;
import com.welvitix.android.module.community.view.GamesCategoryView;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.LoadingView;
import com.welvitix.android.module.community.view.LoginView;
import com.welvitix.android.module.community.view.LogoutView;
import com.welvitix.android.module.community.view.MyFollowersView;
import com.welvitix.android.module.community.view.MyFollowingView;
import com.welvitix.android.module.community.view.MyVideosView;
import com.welvitix.android.module.community.view.NormalVideoDetailView;
import com.welvitix.android.module.community.view.NoticeView;
import com.welvitix.android.module.community.view.PictureDetailView;
import com.welvitix.android.module.community.view.PictureListView;
import com.welvitix.android.module.community.view.RecordStartView;
import com.welvitix.android.module.community.view.ScreenRecordChooseGameView;
import com.welvitix.android.module.community.view.ScreenRecorderInstallView;
import com.welvitix.android.module.community.view.SearchView;
import com.welvitix.android.module.community.view.SettingView;
import com.welvitix.android.module.community.view.UserHomePageView;
import com.welvitix.android.module.community.view.VideoShareView;
import com.welvitix.android.module.community.view.WelcomeView;
import com.welvitix.android.module.community.vm.DialogViewModel;
import com.welvitix.android.module.release.bean.PicturePost;
import com.welvitix.android.module.release.view.PictureReleaseFinishView;

import java.util.ArrayList;
import java.util.HashMap;

import net.neevek.android.lib.easyfragment.EasyFragmentActivity;

public class CommunityNavigator {

    /**
     * Puts the package name under package_name in the URL and opens the link through Navigator's
     * URL routing. So this needs only a Context, not an EasyFragmentActivity.
     */
    public static void openGameDetail(Context context, String packageName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("package_name", packageName);
        String url = Navigator.fillParams("tictac://Main/gameDetail", params);
        Navigator.openUrl(context, url);
    }

    public static void showSearch(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, SearchView.class).useDefaultAnimation(true).launch();
    }

    public static void showGamesCategory(EasyFragmentActivity activity, int id) {
        // The category id travels under key_game_category_id.
        Navigator.launchFragment(activity, GamesCategoryView.class).putArgument("key_game_category_id", id).useDefaultAnimation(true).launch();
    }

    public static void showDailyBestGame(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, DailyBestGameView.class).useDefaultAnimation(true).launch();
    }

    /**
     * Picks GameDetailView when game.hasBannerVideo is set and GameDetailWithoutVideoView
     * otherwise. The default animation is turned on only for the view without video. For example,
     * hasBannerVideo false gives GameDetailWithoutVideoView with useDefaultAnimation(true). A null
     * game launches nothing and reports nothing. The caller's params are added after the fixed
     * arguments.
     */
    public static void showGameDetailWithParams(EasyFragmentActivity activity, Game game, HashMap<String, Object> params, AnimationInfo animationInfo) {
        if(game != null) {
            Navigator.launchFragment(activity, game.hasBannerVideo ? GameDetailView.class : GameDetailWithoutVideoView.class)
                    .putArgument("arg_game", game)
                    .putArgument("arg_video_post_animation_info", animationInfo)
                    .useDefaultAnimation(!game.hasBannerVideo)
                    .putArguments(params)
                    .launch();
        }
    }

    /**
     * Uses the same view choice and animation rule as showGameDetailWithParams but adds no extra
     * params. A change to that choice must be made in both methods.
     */
    public static void showGameDetail(EasyFragmentActivity activity, Game game, AnimationInfo animationInfo) {
        if(game != null) {
            Navigator.launchFragment(activity, game.hasBannerVideo ? GameDetailView.class : GameDetailWithoutVideoView.class)
                    .putArgument("arg_game", game)
                    .putArgument("arg_video_post_animation_info", animationInfo)
                    .useDefaultAnimation(!game.hasBannerVideo)
                    .launch();
        }
    }

    /**
     * Unlike showGameDetail, there is no null check: the game is passed to GameInfoView as given.
     */
    public static void showGameInfo(EasyFragmentActivity activity, Game game, AnimationInfo animationInfo) {
        Navigator.launchFragment(activity, GameInfoView.class)
                .putArgument("arg_game", game)
                .putArgument("arg_video_post_animation_info", animationInfo)
                .launch();
    }

    public static void showFloatGuide(EasyFragmentActivity activity, int type) {
        Navigator.launchFragment(activity, FloatGuideView.class)
                .putArgument("arg_type", type)
                .launch();
    }

    /**
     * The int is stored under arg_permission, not arg_type.
     */
    public static void showAuthorization(EasyFragmentActivity activity, int type) {
        Navigator.launchFragment(activity, AuthorizationView.class)
                .putArgument("arg_permission", type)
                .launch();
    }

    /**
     * Starts ClearMemoryActivity instead of pushing a fragment. FLAG_ACTIVITY_NEW_TASK lets the
     * call work from a Context that is not an Activity, such as the application context. The
     * arg_type key matches the one showClearMemory uses.
     */
    public static void openClearMemory(Context context, int type) {
        Intent intent = new Intent(context, ClearMemoryActivity.class);
        intent.putExtra("arg_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showClearMemory(EasyFragmentActivity activity, int type) {
        Navigator.launchFragment(activity, ClearMemoryView.class)
                .putArgument("arg_type", type)
                .launch();
    }

    /**
     * No animation setting is made, so the builder's own default applies.
     */
    public static void showLoading(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, LoadingView.class).launch();
    }

    public static void showAbout(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, AboutView.class).useDefaultAnimation(true).launch();
    }

    public static void showSettings(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, SettingView.class).useDefaultAnimation(true).launch();
    }

    public static void showFeedback(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, FeedbackView.class).useDefaultAnimation(true).launch();
    }

    /**
     * Shows the dialog at once and returns a ConfirmDialog, used here as a callback with run(),
     * that the caller invokes once the dialog has closed. DialogViewModel.isOK() is read when that
     * callback runs, not when the dialog is shown. So the result reflects whatever the dialog
     * model holds at that moment. A null callback for the chosen branch is skipped.
     */
    public static ConfirmDialog showConfirmDialog(EasyFragmentActivity activity, DialogView.Builder dialog, ConfirmDialog onOKCallback, ConfirmDialog onCancelCallback) {
        CommunityNavigator.showDialog(activity, dialog);
        return () -> {
            if (DialogViewModel.isOK()) {
                if (onOKCallback != null)
                    onOKCallback.run();
            } else {
                if (onCancelCallback != null)
                    onCancelCallback.run();
            }
        };
    }

    public static void showDialog(EasyFragmentActivity activity, DialogView.Builder dialog) {
        // The whole Builder goes to DialogView under arg_dialog.
        Navigator.launchFragment(activity, DialogView.class).putArgument("arg_dialog", dialog).launch();
    }

    public static void openMainActivity(Context context) {
        // Starts MainActivity with no flags or extras.
        context.startActivity(new Intent(context, MainActivity.class));
    }

    public static void showWelcome(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, WelcomeView.class).launch();
    }

    public static void showRecordStart(EasyFragmentActivity activity, AnimationInfo animationInfo) {
        Navigator.launchFragment(activity, RecordStartView.class)
                .putArgument("arg_video_post_animation_info", animationInfo)
                .launch();
    }

    public static void showVideoShare(EasyFragmentActivity activity, VideoPost post) {
        Navigator.launchFragment(activity, VideoShareView.class)
                .putArgument("arg_video_post", post)
                .launch();
    }

    /**
     * The list of games goes under arg_shown_list and the sort value under arg_sort.
     */
    public static void showScreenRecorderInstall(EasyFragmentActivity activity, int sort, ArrayList<ScreenRecorderChooseGame> screenRecorderChooseGames) {
        Navigator.launchFragment(activity, ScreenRecorderInstallView.class)
                .putArgument("arg_shown_list", screenRecorderChooseGames)
                .putArgument("arg_sort", sort)
                .launch();
    }

    public static void showScreenRecordChooseGame(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, ScreenRecordChooseGameView.class).launch();
    }

    /**
     * Passes an AnimationInfo and leaves the default animation unset. showUserHomePage below does
     * the opposite.
     */
    public static void showUserHomePageAnimated(EasyFragmentActivity activity, UserInfo userInfo, AnimationInfo animationInfo) {
        Navigator.launchFragment(activity, UserHomePageView.class)
                .putArgument("user_info", userInfo)
                .putArgument("arg_video_post_animation_info", animationInfo)
                .launch();
    }

    public static void showUserHomePage(EasyFragmentActivity activity, UserInfo userInfo) {
        Navigator.launchFragment(activity, UserHomePageView.class)
                .putArgument("user_info", userInfo)
                .useDefaultAnimation(true)
                .launch();
    }

    public static void showMyFollowing(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, MyFollowingView.class).useDefaultAnimation(true).launch();
    }

    public static void showMyFollowers(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, MyFollowersView.class).useDefaultAnimation(true).launch();
    }

    public static void showNotices(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, NoticeView.class).useDefaultAnimation(true).launch();
    }

    public static void showMyVideos(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, MyVideosView.class).useDefaultAnimation(true).launch();
    }

    public static void showLogin(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, LoginView.class).launch();
    }

    /**
     * The list is a raw ArrayList, and tabSelectedType travels under post_type. The caller's
     * params are added last, after the fixed arguments.
     */
    public static void showHorizontalVideoDetail(EasyFragmentActivity activity, VideoPost post, ArrayList videoPostList, int tabSelectedType, HashMap<String, Object> params) {
        Navigator.launchFragment(activity, HorizontalVideoDetailView.class)
                .putArgument("arg_video_post", post)
                .putArgument("arg_video_post_list", videoPostList)
                .putArgument("post_type", tabSelectedType)
                .putArguments(params)
                .useDefaultAnimation(true)
                .launch();
    }

    public static void showLogout(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, LogoutView.class).launch();
    }

    /**
     * Builds a new VideoPost that carries only postId. Every other field stays as the VideoPost
     * constructor leaves it.
     */
    public static void showNormalVideoDetail(EasyFragmentActivity activity, long videoPostId) {
        VideoPost post = new VideoPost();
        post.postId = videoPostId;
        Navigator.launchFragment(activity, NormalVideoDetailView.class).putArgument("arg_video_post", post).useDefaultAnimation(true).launch();
    }

    /**
     * Uses the app context from AppContextProvider, so no Activity is needed. The post must be
     * Parcelable, and it goes under arg_video_post, the same key the fragment-based video detail
     * methods use.
     */
    public static void openVideoDetailPage(VideoPost post) {
        Bundle params = new Bundle();
        params.putParcelable("arg_video_post", post);
        String url = "tictac://Main/videoDetail";
        Navigator.openUrl(AppContextProvider.getContext(), url, params);
    }

    public static void showPictureList(EasyFragmentActivity activity) {
        Navigator.launchFragment(activity, PictureListView.class).launch();
    }

    /**
     * Both the dialog Builder and the post are put in the Bundle as Parcelables. They use the
     * arg_dialog and picture_post keys that showDialog and showPictureDetail also use.
     */
    public static void openPictureReleaseFinish(PictureReleaseFinishView.Builder dialog, PicturePost post) {
        Bundle params = new Bundle();
        params.putParcelable("arg_dialog", dialog);
        params.putParcelable("picture_post", post);
        String url = "tictac://Main/pictureReleaseFinish";
        Navigator.openUrl(AppContextProvider.getContext(), url, params);
    }

    /**
     * This is the URL-routed form of showPictureDetail and needs only the app context.
     */
    public static void openPictureDetailPage(PicturePost post) {
        Bundle params = new Bundle();
        params.putParcelable("picture_post", post);
        String url = "tictac://Main/pictureDetail";
        Navigator.openUrl(AppContextProvider.getContext(), url, params);
    }

    /**
     * This is the fragment form of openPictureDetailPage, pushed onto the given activity with no
     * animation setting.
     */
    public static void showPictureDetail(EasyFragmentActivity activity, PicturePost post) {
        Navigator.launchFragment(activity, PictureDetailView.class)
                .putArgument("picture_post", post)
                .launch();
    }


}
