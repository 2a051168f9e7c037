/*
 * Shows a share dialog for one video post over the fullscreen player. On each show it reads the
 * post from the arguments and subscribes to the share view model's request and result events. It
 * then tags the four platform buttons for stats and wires each button to request share info for
 * its platform. Request events drive the loading indicator and the failure toast, and result
 * events map to success, failure, cancel or unavailable toasts.
 */
package com.welvitix.android.module.videoplayer.view;

import com.welvitix.R;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.view.BaseDialogView;
import com.welvitix.android.module.community.vm.ShareViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;

@DialogLayout(R.layout.fragment_fullscreen_video_share)
public class FullscreenShareView extends BaseDialogView<ShareViewModel> {
    private VideoPost videoPost;

    @Override
    public void onShow() {
        super.onShow();

        // This is read before the click handlers are bound, and each lambda reads this field at
        // click time; a missing argument leaves it null, and that null is what getShareInfo
        // receives.
        videoPost = getArgumentsSafe().getParcelable("arg_video_post");

        bindShareEvents();
        trackShareClicks();

        $.bindClick(R.id.tv_share_facebook, view ->  $.getViewModel().getShareInfo("mediaTictac", videoPost, "platform_facebook"));
        $.bindClick(R.id.tv_share_line, view ->  $.getViewModel().getShareInfo("mediaTictac", videoPost, "platform_line"));
        $.bindClick(R.id.tv_share_twitter, view ->  $.getViewModel().getShareInfo("mediaTictac", videoPost, "platform_twitter"));
        $.bindClick(R.id.tv_share_whatsapp, view ->  $.getViewModel().getShareInfo("mediaTictac", videoPost, "platform_whatsapp"));


    }

    private void bindShareEvents() {
        // Events not matched in this if-chain are ignored. io_fail both shows a failure toast and
        // drops the top loading view, whereas io_success only drops it.
        $.observe("io_start", "io_success", "io_fail",
                "state_share_success", "state_share_fail", "state_share_cancel", "state_share_clone").subscribe((event, data) -> {

            if ("io_start".equals(event)) {
                LoadingViews.releaseActivity(getEasyFragmentActivity());
            }   else if ("io_success".equals(event)) {
                LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
            }   else if ("io_fail".equals(event)) {
                ToastUtils.showToast(R.string.share_failure);
                LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
            }   else if ("state_share_success".equals(event)) {
                ToastUtils.showToast(R.string.share_success);
            }else if ("state_share_fail".equals(event)) {
                ToastUtils.showToast(R.string.share_failure);
            }else if ("state_share_cancel".equals(event)) {
                ToastUtils.showToast(R.string.share_cancel);
            }else if ("state_share_clone".equals(event)) {
                ToastUtils.showToast(R.string.function_not_available);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed by hiding the dialog itself, so the press is not passed on to the
        // activity beneath.
        hide(false);
        return true;
    }

    private void trackShareClicks() {
        StatTags.setPageAndParams(findViewById(R.id.tv_share_facebook), "share", getShareStatParams2("facebook"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_line), "share", getShareStatParams2("line"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_twitter), "share", getShareStatParams2("twitter"));
        StatTags.setPageAndParams(findViewById(R.id.tv_share_whatsapp), "share", getShareStatParams2("whatsapp"));
    }

    /**
     * Stat params are built from the fixed source player_fullscreen plus the platform name, for
     * example facebook.
     */
    private HashMap<String, String> getShareStatParams2(String platform) {
         return $.getViewModel().getShareStatParams("player_fullscreen", platform);
    }
}
