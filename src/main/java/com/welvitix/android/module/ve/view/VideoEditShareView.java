/*
 * Shares a released video post. Each share button asks ShareViewModel for share info for the post
 * under a platform key, and the state names the view model emits drive a loading view and result
 * toasts. The post is read from the fragment arguments in getArgs. Closing or pressing back leaves
 * the video editor and, when a post exists, opens its detail page.
 */
package com.welvitix.android.module.ve.view;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.ShareViewModel;
import com.welvitix.android.module.ve.helper.VideoEditFragmentUtils;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

/**
 * 视频发布后的分享
 */
@DialogLayout(R.layout.fragment_video_edit_share)
public class VideoEditShareView extends SimpleBaseView<ShareViewModel> {

    /**
     * The post being shared, or null if the argument was missing. In that case closing skips the
     * detail page.
     */
    private VideoPost videoPost;

    @Override
    public String getPageAlias() {
        return "video_edit_share";
    }

    @Override
    public void onShow() {
        super.onShow();
        observeShareState();
        trackShareButtons();
    }

    @Override
    protected void getArgs() {
        super.getArgs();
        videoPost = getArgumentsSafe().getParcelable("arg_video_post");
        if (videoPost == null) {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("mVideoPost is null");
        }
    }

    @Override
    protected void initActions() {
        // The four share buttons differ only in the platform key; the first argument is the same
        // string for all of them.
        $.onClick(R.id.tv_share_facebook, v -> {
            $.getViewModel().getShareInfo("mediaTictac_self", videoPost, "platform_facebook");
        });
        $.onClick(R.id.tv_share_whatsapp, v -> {
            $.getViewModel().getShareInfo("mediaTictac_self", videoPost, "platform_whatsapp");
        });
        $.onClick(R.id.tv_share_twitter, v -> {
            $.getViewModel().getShareInfo("mediaTictac_self", videoPost, "platform_twitter");
        });
        $.onClick(R.id.tv_share_line, v -> {
            $.getViewModel().getShareInfo("mediaTictac_self", videoPost, "platform_line");
        });
        $.onClick(R.id.iv_video_share_close, v -> {
            VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity());
            if (videoPost != null) {
                CommunityNavigator.openVideoDetailPage(videoPost);
            }
        });
    }

    private void observeShareState() {

        // io_start calls LoadingViews.releaseActivity, and io_success and io_fail remove the top
        // loading view, io_fail also showing a failure toast. Each state_share_* name only shows
        // its own toast.
        $.observe("io_start", "io_success", "io_fail",
                "state_share_success", "state_share_fail", "state_share_cancel",
                "state_share_clone")
                .subscribe((i, o) -> {
                    if ("io_start".equals(i)) {
                        LoadingViews.releaseActivity(getEasyFragmentActivity());
                    } else if ("io_success".equals(i)) {
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    } else if ("io_fail".equals(i)) {
                        ToastUtils.showToast(R.string.share_failure);
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    } else if ("state_share_success".equals(i)) {
                        ToastUtils.showToast(R.string.share_success);
                    } else if ("state_share_fail".equals(i)) {
                        ToastUtils.showToast(R.string.share_failure);
                    } else if ("state_share_cancel".equals(i)) {
                        ToastUtils.showToast(R.string.share_cancel);
                    } else if ("state_share_clone".equals(i)) {
                        ToastUtils.showToast(R.string.function_not_available);
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Back acts like the close icon and is always consumed.
        VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity());
        if (videoPost != null) {
            CommunityNavigator.openVideoDetailPage(videoPost);
        }
        return true;
    }

    private void trackShareButtons() {
        // Each button is tagged with the page "share" and the view model's stat params for the
        // video_release source and its own sign.
        StatTags.setPageAndParams(findViewById(R.id.tv_share_facebook), "share", getStatParams("facebook"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_line), "share", getStatParams("line"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_twitter), "share", getStatParams("twitter"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_whatsapp), "share", getStatParams("whatsapp"));
    }

    private HashMap<String, String> getStatParams(String sign) {
        return $.getViewModel().getShareStatParams("video_release", sign);
    }

    @Override
    public void onDestroyView() {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onDestroyView");
        super.onDestroyView();
    }
}
