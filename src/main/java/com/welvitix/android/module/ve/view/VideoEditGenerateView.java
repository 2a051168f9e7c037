/*
 * Runs the video export for the chosen preview and shows its progress over the chosen cover.
 * onShown reads the VideoPreview argument, shows its cover bitmap, removes the edit pages and
 * subscribes to muxer IO events, and only then starts muxing through the view model with a
 * listener. When muxing finishes, the output path is stored, the file is scanned and the release
 * page opens. On error, cancel or an IO failure the muxer is released, a warning is shown and the
 * user is routed away. releaseMediaMuxer is called on each ending and again when the view is
 * destroyed, so it can run more than once per export.
 */
package com.welvitix.android.module.ve.view;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.librendr.lib.jni.MediaMuxer;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.lib.util.MediaQuery;
import com.welvitix.android.module.ve.helper.VideoEditFragmentUtils;
import com.welvitix.android.module.ve.helper.VideoPathResolver;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.export.GenerateReporter;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@FragmentLayout(layoutId = R.layout.fragment_video_edit_generate, containerId = R.id.easyfragment_contrib_layout_content_container)
public class VideoEditGenerateView extends BaseView<VideoEditViewModel> {
  @BindViewId(id = R.id.iv_video_cover) private ImageView coverImage;
  @BindViewId(id = R.id.pb_generate_video) private ProgressBar progressBar;
  @BindViewId(id = R.id.tv_generate_tip) private TextView statusText;

  @Override public String getStatPageName() {
    return "video_edit_generate";
  }

  @Override public boolean canSwipeToHide() {
    return false;
  }

  /**
   * Returns true for every back press, whatever the export state.
   */
  @Override public boolean onBackPressed() {
    return true;
  }

  @Override public void onShown() {
    super.onShown();
    applyWindowInsets(false);
    initStatSubCt();
    showCoverPreview();
    // Edit pages are dropped from the activity here; the failure paths below navigate with
    // navigateBackOverVideoEdit or openCoverEdit.
    VideoEditFragmentUtils.removeEditPageFragments(getEasyFragmentActivity());
    // Subscribed before startGenerating, so the IO-failure handler is in place when the export
    // begins.
    observeMuxerIo();
    startGenerating();
  }

  /**
   * Loads the preview argument into the view model; it must run before showCoverPreview and
   * startGenerating, which both read it.
   */
  private void initStatSubCt() {
    //保存videoPreview数据
    VideoPreview videoPreview = getArgumentsSafe().getParcelable("arg_video_preview");
    presenter.getViewModel().setVideoPreview(videoPreview);
  }

  private void showCoverPreview() {
    VideoPreview videoPreview = presenter.getViewModel().getVideoPreview();
    if (videoPreview != null) {
      // The bitmap chosen on the cover page, if any; without one the image view is left unchanged.
      Bitmap coverBitmap = videoPreview.coverBitmap;
      if (coverBitmap != null) {
        coverImage.setImageBitmap(coverBitmap);
      }
    }
  }

  private void startGenerating() {
    GenerateReporter.reportStart();

    String srcFile = VideoPathResolver.resolveVideoPath(this, presenter.getViewModel().getVideoPreview());
    EasyFragmentLogger.debug("srcFile %s", srcFile);
    MediaMuxer.MuxingProgressUpdateListener muxingProgressUpdateListener = new MediaMuxer.MuxingProgressUpdateListener() {
      // Both values are cast to int for the bar, and progress is set before the new maximum.
      @Override public void onProgressUpdate(long progress, long total) {
        EasyFragmentLogger.info(">>>>>>>>>>>> merge duration: %d/%d", progress, total);
        progressBar.setProgress((int) progress);
        progressBar.setMax((int) total);
      }

      @Override
      public void onFinish() {
        EasyFragmentLogger.info(">>>>>>>>>>>> merge finish!!!");
        // The muxer is freed first, then the bar is filled to its current max.
        presenter.getViewModel().releaseMediaMuxer();

        progressBar.setProgress(progressBar.getMax());
        // Text, navigation, scan, report and toast run through postSafe instead of inline in the
        // callback.
        postSafe(() -> {
          statusText.setText(getResources().getString(R.string.generate_finish));
          // Stores the output path and opens the release page; the scan after it then runs on the
          // same output file.
          VideoEditGenerateView.this.onOutputReady(VideoEditGenerateView.this.presenter.getViewModel().getGenerateOutFilePath());
          MediaQuery.scanMediaFile(getContext(), presenter.getViewModel().getGenerateOutFilePath());

          GenerateReporter.reportSuccess(presenter.getViewModel().getVideoPreview());
          CustomToast.showInfoToast(getContext(),
                  getResources().getString(R.string.video_edit_generate_success));
        });
      }

      @Override
      public void onError() {
        EasyFragmentLogger.error(">>>>>>>>>>>> muxing failed!!!");
        VideoEditGenerateView.this.presenter.getViewModel().releaseMediaMuxer();

        GenerateReporter.reportError(presenter.getViewModel().getVideoPreview());
        CustomToast.showWarningToast(getContext(),
                getResources().getString(R.string.video_edit_generate_fail));
        // Navigation is posted to the main handler rather than run inside the callback.
        MainApplication.getInstance().getMainHandler().post(() -> VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity()));
      }

      @Override
      public void onCancelled() {
        EasyFragmentLogger.error(">>>>>>>>>>>> muxing cancelled!!!");
        // Cancel is handled like an error apart from the report call.
        VideoEditGenerateView.this.presenter.getViewModel().releaseMediaMuxer();

        GenerateReporter.reportCancel(presenter.getViewModel().getVideoPreview());
        CustomToast.showWarningToast(getContext(),
                getResources().getString(R.string.video_edit_generate_fail));
        MainApplication.getInstance().getMainHandler().post(() -> VideoEditFragmentUtils.navigateBackOverVideoEdit(getEasyFragmentActivity()));
      }
    };

    // Source path, preview and listener go to the view model, which drives the muxer and calls the
    // listener back.
    presenter.getViewModel().startGeneratingVideo(srcFile, presenter.getViewModel().getVideoPreview(), muxingProgressUpdateListener);
  }

  private void onOutputReady(String filePath) {
    // The path is saved before openRelease, so the view model holds it when the release page
    // opens.
    presenter.getViewModel().seOutVideoPath(filePath);
    VideoEditRouter.openRelease(getEasyFragmentActivity(), presenter.getViewModel().getVideoPreview());
  }

  private void observeMuxerIo() {
    presenter.observe("io_start", "io_fail", "io_success")
      .subscribe((tag, payload) -> {
        if ("io_success".equals(tag)) {
          EasyFragmentLogger.debug("IO_SUCCESS");
        } else if ("io_fail".equals(tag)) {
          EasyFragmentLogger.debug("IO_FAIL");
          // An IO failure releases the muxer, warns, reports an error and reopens the cover editor
          // with the same preview; start and success are only logged.
          VideoEditGenerateView.this.presenter.getViewModel().releaseMediaMuxer();
          CustomToast.showWarningToast(getContext(),
                  getResources().getString(R.string.video_edit_generate_fail));
          GenerateReporter.reportError(presenter.getViewModel().getVideoPreview());
          VideoEditRouter.openCoverEdit(getEasyFragmentActivity(), presenter.getViewModel().getVideoPreview());
        } else if ("io_start".equals(tag)) {
          EasyFragmentLogger.debug("IO_START");
        }
      });
  }

  @Override public void onDestroyView() {
    EasyFragmentLogger.debug("onDestroyView");
    super.onDestroyView();
    // Releases the muxer when the view is torn down, including after an export whose ending
    // already released it.
    presenter.getViewModel().releaseMediaMuxer();
  }
}
