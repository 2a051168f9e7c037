/*
 * A share dialog for one video post passed in its arguments. Each of four platform buttons asks
 * the ShareViewModel for share info, using the same media key plus its own platform key. The view
 * model's states then drive a loading view and toasts. When the dialog is shown it subscribes to
 * those states and tags each button with statistics parameters under the "share" page, and back
 * hides it.
 */
package com.welvitix.android.module.community.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.ShareViewModel;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;

/**
 * 视频分享
 */
@DialogLayout(R.layout.fragment_video_share)
public class VideoShareView extends BaseDialogView<ShareViewModel> {
  /**
   * Read in getArgs and passed unchanged to every getShareInfo call.
   */
  private VideoPost videoPost;
  @BindViewId(R.id.layout_share)
  View shareLayout;

  @Override
  public void onShow() {
    super.onShow();
    observeShareState();
    reportShareExposure();
  }

  @Override
  protected void getArgs() {
    super.getArgs();
    // The caller must put the post under "arg_video_post".
    videoPost = getArgumentsSafe().getParcelable("arg_video_post");
  }

  @Override
  protected void initView() {
    super.initView();
    int radius = ScreenUtil.dpToPx(15.0F);
    Drawable drawable =
        DrawableUtil.createRoundRectWithPadding(-1, new float[]{}, new int[]{});
    DrawableUtil.setBackgroundCompat(shareLayout, drawable);
  }

  @Override
  protected void initActions() {
    // All four buttons use this call shape and differ only in the platform key; a new platform
    // needs a button id, a binding here and a tag in reportShareExposure.
    $.setClickListener(
        R.id.tv_share_facebook,
        v -> $.getViewModel()
                   .getShareInfo("mediaTictac", videoPost, "platform_facebook"));
    $.setClickListener(R.id.tv_share_line,
                            v -> $.getViewModel()
                                       .getShareInfo("mediaTictac", videoPost,
                                                     "platform_line"));
    $.setClickListener(R.id.tv_share_twitter,
                            v -> $.getViewModel()
                                       .getShareInfo("mediaTictac", videoPost,
                                                     "platform_twitter"));
    $.setClickListener(R.id.tv_share_whatsapp,
                            v -> $.getViewModel()
                                       .getShareInfo("mediaTictac", videoPost,
                                                     "platform_whatsapp"));
  }

  private void observeShareState() {
    // The io_* states bracket the request and the state_share_* states report the outcome; no
    // other state reaches the subscriber.
    $.observeStates("io_start", "io_success", "io_fail",
                         "state_share_success", "state_share_fail",
                         "state_share_cancel", "state_share_clone")
          .subscribe((state, value) -> {
            if ("io_start".equals(state)) {
              LoadingViews.releaseActivity(getEasyFragmentActivity());
            } else if ("io_success".equals(state)) {
              LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
            } else if ("io_fail".equals(state)) {
              ToastUtils.showToast(R.string.share_failure);
              LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
            } else if ("state_share_success".equals(state)) {
              ToastUtils.showToast(R.string.share_success);
            } else if ("state_share_fail".equals(state)) {
              ToastUtils.showToast(R.string.share_failure);
            } else if ("state_share_cancel".equals(state)) {
              ToastUtils.showToast(R.string.share_cancel);
            } else if ("state_share_clone".equals(state)) {
              // The clone state shows the not-available message instead of a share result.
              ToastUtils.showToast(R.string.function_not_available);
            }
          });
  }

  @Override
  public boolean onBackPressed() {
    // Hides the dialog itself and returns true, so the back press goes no further.
    hide(false);
    return true;
  }

  //分享按钮埋点
  private void reportShareExposure() {
    // Stat tags use short names such as "facebook", not the platform_* keys sent to getShareInfo.
    StatTags.setPageAndParams(
        findViewById(R.id.tv_share_facebook), "share", buildStatParams("facebook"));
    StatTags.setPageAndParams(
        findViewById(R.id.tv_share_line), "share", buildStatParams("line"));
    StatTags.setPageAndParams(
        findViewById(R.id.tv_share_twitter), "share", buildStatParams("twitter"));
    StatTags.setPageAndParams(
        findViewById(R.id.tv_share_whatsapp), "share", buildStatParams("whatsapp"));
  }

  private HashMap<String, String> buildStatParams(String source) {
    // The view model builds the parameters, with "video_detail" as the source page.
    return $.getViewModel().getShareStatParams("video_detail", source);
  }
}
