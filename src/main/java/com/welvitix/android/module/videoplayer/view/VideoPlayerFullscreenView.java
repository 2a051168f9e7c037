/*
 * Plays one video post fullscreen, with an overlay for back, share and like. onShow stores the
 * post from the arguments in the view model first, because the like handler, the player setup and
 * the click handlers all read it back from there. The overlay controller is built only for a post
 * with a play URL, and the lifecycle callbacks pause, resume, report stats and release it only
 * when it exists. Likes go out through the view model, and the success event bumps the on-screen
 * count.
 */
package com.welvitix.android.module.videoplayer.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.manager.LikeHelper;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.VideoDetailViewModel;
import com.welvitix.android.module.videoplayer.PlayerManager;
import com.welvitix.android.module.videoplayer.stat.PlayerStats;
import com.welvitix.android.module.videoplayer.helper.ShareHelper;
import com.welvitix.android.module.videoplayer.controller.PlayerOverlayController;
import com.welvitix.android.support.api.RequestFactory;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

/**
 *
 * fullscreen video player view
 *
 */

@DialogLayout(R.layout.layout_video_player_fullscreen)
public class VideoPlayerFullscreenView extends SimpleBaseView<VideoDetailViewModel> {
    /**
     * This stays null when there is no post or no play URL, and every later use checks for that.
     */
    private PlayerOverlayController player;

    @Override
    public void onShow() {
        super.onShow();

        VideoPost videoPost = getArgumentsSafe().getParcelable("arg_video_post");
        $.getViewModel().setVideoPost(videoPost);

        bindLikeEvents();

        setupPlayer();

        bindClicks();
        trackClicks();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    private void setupPlayer() {
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if (videoPost != null && !TextUtils.isEmpty(videoPost.playUrl)) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onShown videoPost.playUrl = %s", videoPost.playUrl);

            // The raw play URL is signed before playback; the debug log above shows the unsigned
            // one.
            String url = RequestFactory.signUrl(videoPost.playUrl);

            player = new PlayerOverlayController(getEasyFragmentActivity(), getView())
                    .setVideoUrl(url)
                    .setVideo(videoPost)
                    .setTitle(videoPost.title)
                    .setLikeCount(videoPost.likeNum)
                     .play();
        }

    }

    private void bindLikeEvents() {
        // post_like_io_start is subscribed but falls through both branches, so it has no effect.
        $.observe("post_like_io_start",
                "post_like_io_success",
                "post_like_io_fail").subscribe((event, data) -> {
            if ("post_like_io_success".equals(event)) {
                handleLike();
            } else if ("post_like_io_fail".equals(event)) {
                ToastUtils.showLongToast(getResources().getString(R.string.like_fail));
            }
        });
    }

    private void handleLike() {
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if(videoPost == null) {
            return;
        }
        // A post already marked as liked locally gets a toast and keeps its count, so a repeated
        // success does not inflate the number.
        if (LikeHelper.isLiked(videoPost.postId)) {
            ToastUtils.showLongToast(getResources().getString(R.string.has_liked));
            return;
        }

        TextView tvLikeNum = (TextView) findViewById(R.id.tv_like_num);
        // The count is read from the label rather than from the post, so it includes earlier local
        // increments; an empty label counts as 0.
        String strLikeNum = tvLikeNum.getText().toString();

        int likeNum = 0;
        if(!TextUtils.isEmpty(strLikeNum)) {
            likeNum = Integer.valueOf(strLikeNum);
        }

        // For example, a label of 12 becomes 13, and the label is then selected to show the liked
        // state.
        likeNum ++;
        LikeHelper.setLiked(videoPost.postId);
        tvLikeNum.setText("" + likeNum);
        tvLikeNum.setSelected(true);

        ToastUtils.showLongToast(getResources().getString(R.string.like_success));

    }

    private void bindClicks() {
        $.bindClick(R.id.iv_page_back, view -> getEasyFragmentActivity().onBackPressed());

        $.bindClick(R.id.iv_share, view -> {
                VideoPost videoPost = $.getViewModel().getVideoPost();

                if(videoPost != null) {
                   ShareHelper.share(getEasyFragmentActivity(), videoPost);
                }

                // Opening share pauses playback through the shared PlayerManager rather than
                // through the controller, and only when a controller was built.
                if(player != null) {
                  PlayerManager.getInstance().pause();
                }


        });

        // Both the count label and the icon send the same like request, and neither updates the UI
        // directly; that waits for the success event.
        $.bindClick(R.id.tv_like_num, view -> {
            requestLike();
        });

        $.bindClick(R.id.iv_like_num, view -> {
            requestLike();
        });


    }

    private void requestLike() {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("iv_like_num");
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if(videoPost != null) {
            $.getViewModel().postLike(videoPost.postId, 1);
        }
    }

    private void trackClicks() {
        // Only the page name is tagged here, with no extra params, unlike the share dialog's
        // buttons.
        StatTags.setPageName(findViewById(R.id.iv_share), "share");
        StatTags.setPageName(findViewById(R.id.tv_like_num), "like");
        StatTags.setPageName(findViewById(R.id.iv_like_num), "like");
    }


    @Override
    public void onResume() {
        super.onResume();
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onResume");
        if(player != null) {
            PlayerManager.getInstance().resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onPause");
        // A player_stop stat is reported on each pause while both a player and a post exist.
        if(player != null && $.getViewModel().getVideoPost() != null) {
            PlayerManager.getInstance().pause();
            PlayerStats.report("player_stop", player, $.getViewModel().getVideoPost());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller is released before the player_finish stat is reported. The field is not
        // cleared, so the null check below still passes.
        releasePlayer();

        if(player != null && $.getViewModel().getVideoPost() != null) {
            PlayerStats.report("player_finish", player, $.getViewModel().getVideoPost());
        }
    }

    private void releasePlayer() {
        if(player != null) {
            player.release();
        }
    }

}
