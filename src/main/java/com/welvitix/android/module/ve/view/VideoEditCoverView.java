/*
 * Lets the user pick a video cover by scrolling a horizontal strip of thumbnails, or by choosing
 * an image from the album. onShow loads the VideoPreview argument into the view model and wires
 * the buttons. onShown then builds the strip and starts frame fetching, so the preview must
 * already be set. Each scroll turns the summed pixel offset into a time, asks the view model for a
 * large thumbnail at that time, shows it and stores it as the cover. An album pick arrives as an
 * EventBus event and replaces the cover the same way under a different tag.
 */
package com.welvitix.android.module.ve.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.ve.model.StringHolder;
import com.welvitix.android.module.ve.helper.VideoPathResolver;
import com.welvitix.android.module.ve.helper.VideoStatParams;
import com.welvitix.android.module.ve.helper.ViewStatHelper;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@FragmentLayout(layoutId = R.layout.fragment_video_edit_cover, containerId = R.id.easyfragment_contrib_layout_content_container)
public class VideoEditCoverView extends BaseView<VideoEditViewModel> {
  @BindViewId(id = R.id.rv_video_preview_bar) private RecyclerView previewBar;
  @BindViewId(id = R.id.iv_video_cover) private ImageView coverImage;
  /**
   * Set in createThumbnailAdapter; the frame-load start handler reads its loading state, so it
   * must exist before frame events arrive.
   */
  private RecyclerBinder<Bitmap> thumbnailAdapter;
  /**
   * Pixels scrolled since the strip was built, summed from every onScrolled dx; it is never reset.
   */
  private int scrollOffset = 0;
  /**
   * Thumbnail width times item count, filled in on the first scroll and then kept; zero means
   * unknown and makes computeSeekTime return 0.
   */
  private int totalThumbnailWidth = 0;

  @Override public String getStatPageName() {
    return "video_edit_cover";
  }

  @Override public boolean canSwipeToHide() {
    return false;
  }

  @Override public void onShow() {
    super.onShow();
    applyWindowInsets(false);
    // Paired with the unregister in onDestroyView; while registered, album picks reach
    // onLocalMediaSelectEvent.
    EventBus.getDefault().register(this);
    loadVideoPreviewArgument();
    bindNavigationButtons();
    initStatSubCt();
    trackButtonExposure();
  }

  @Override public void onShown() {
    super.onShown();
    initThumbnails();
  }

  private void initStatSubCt() {
    // The chooser's result comes back through onLocalMediaSelectEvent, not as a return value.
    presenter.bindClick(R.id.tv_select_from_album, view -> VideoEditRouter.openChooseMedia(getEasyFragmentActivity(), 2));
  }

  private void bindNavigationButtons() {
    presenter.bindClick(R.id.iv_page_back, view -> {
      getEasyFragmentActivity().onBackPressed();
      ViewStatHelper.reportView(this, view);
    });
    presenter.bindClick(R.id.tv_next_page, view -> {
      // Opens the generate page with the current preview; the stat params built after it are
      // attached to the tapped view as a tag.
      VideoEditRouter.openGenerate(getEasyFragmentActivity(), presenter.getViewModel().getVideoPreview());
      HashMap reportParams = new HashMap();
      reportParams.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
      reportParams.putAll(ViewStatHelper.getStatParams(this));
      StatTags.setParamsTag(view, reportParams);
    });
  }

  private void loadVideoPreviewArgument() {
    VideoPreview videoPreview = getArgumentsSafe().getParcelable("arg_video_preview");
    presenter.getViewModel().setVideoPreview(videoPreview);
  }

  private String getVideoPath() {
    return VideoPathResolver.resolveVideoPath(this, presenter.getViewModel().getVideoPreview());
  }

  private void initThumbnails() {
    // The adapter is bound before observing and fetching, so frames delivered by the fetch have a
    // list to land in.
    presenter.bindValue("key_video_frame_data", createThumbnailAdapter());
    observeFrameIo();
    String videoSrc = getVideoPath();
    try {
      presenter.getViewModel().initThumbnailManager(videoSrc, ScreenUtil.getScreenWidth());
      presenter.getViewModel().initFetchThumbnails(videoSrc);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private RecyclerBinder createThumbnailAdapter() {
    View dummyView = new View(getContext());
    // Half the screen width plus a small dimension; used as spacing before the first item and
    // after the last, so both ends of the strip can be scrolled to around the screen centre.
    int itemMargin = ScreenUtil.getScreenWidth(AppContextProvider.getContext()) / 2
      + ScreenUtil.dpToPx(AppContextProvider.getContext(), getContext().getResources().getDimension(R.dimen.dimen_min));
    dummyView.setLayoutParams(new RecyclerView.LayoutParams(itemMargin, ViewGroup.LayoutParams.MATCH_PARENT));
    previewBar.addOnScrollListener(createScrollListener());
    // The decoration adds itemMargin only on side 2 of position 0 and on side 4 of the position
    // isLastFrame accepts; every other side gets 0.
    thumbnailAdapter = new RecyclerBinder.Builder()
      .setItemDecoration(new SpaceItemDecoration(
        getEasyFragmentActivity().getResources().getColor(R.color.default_main_color03), 6,
        (side, position) -> ((position == 0 && side == 2) || (isLastFrame(position) && side == 4)) ?  itemMargin : 0
      ))
      .setRecyclerView(previewBar)
      .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false))
      .addItemBinder(R.layout.item_video_preview, (itemView, holder) -> {
        ImageView previewImg = (ImageView) holder.getView(R.id.iv_preview_img);
        ViewGroup.LayoutParams lp = previewImg.getLayoutParams();
        if (lp == null) {
          // Falls back to fresh FrameLayout params when the image has none, so the width can still
          // be set.
          lp = new FrameLayout.LayoutParams(getEasyFragmentActivity(), null);
        }
        // Every item gets the same width from the view model, which is what lets
        // totalThumbnailWidth be computed as width times count.
        lp.width = presenter.getViewModel().getThumbnailOutputWidth();
        previewImg.setLayoutParams(lp);
        holder.setBinder(R.id.iv_preview_img, new ImageViewBinder((ImageView) holder.getView(R.id.iv_preview_img)));
      }, (binder, holder, bitmap, integer) -> holder.setData(R.id.iv_preview_img, bitmap)).build();

    return thumbnailAdapter;
  }

  private void observeFrameIo() {
    presenter.observe("video_frame_io_start", "video_frame_io_success", "video_frame_io_fail")
      .subscribe((tag, payload) -> {
        if ("video_frame_io_success".equals(tag)) {
          hideLoading();
          //显示背景图片
          Bitmap bitmap = presenter.getViewModel().getSeekBigThumbnail(0, false);
          showCover(bitmap);
          // The "video_cover" tag marks a frame taken from the video, as against "local_cover" for
          // an album image.
          presenter.getViewModel().setCoverBitmap(bitmap, "video_cover");
        } else if ("video_frame_io_fail".equals(tag)) {
          showDataError();
        } else if ("video_frame_io_start".equals(tag)) {
          // While a load is running, further batches start silently, without the loading view.
          if (!thumbnailAdapter.isLoading()) {
            showLoading();
          }
        }
      });
  }

  private RecyclerView.OnScrollListener createScrollListener() {
    return new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollOffset = scrollOffset + dx;
        EasyFragmentLogger.debug("overall X  = %d", scrollOffset);
        // Computed on the first scroll only; the item count at that moment fixes the total for the
        // rest of the page.
        if (totalThumbnailWidth == 0) {
          int itemCount = recyclerView.getAdapter().getItemCount();
          totalThumbnailWidth = presenter.getViewModel().getThumbnailOutputWidth() * itemCount;
        }

        // At offset 0 the cover is left alone; the opening frame was already set when loading
        // succeeded.
        if (scrollOffset == 0) {
          return;
        }

        // E.g. 250 px scrolled over a 1000 px strip of a video with duration 20000 gives 5000.
        long seekMsec = computeSeekTime(scrollOffset);
        EasyFragmentLogger.debug("mVideoFrameRecyclerView.seekMsec = %d", seekMsec);
        Bitmap bitmap = presenter.getViewModel().getSeekBigThumbnail(seekMsec, false);
        showCover(bitmap);
        presenter.getViewModel().setCoverBitmap(bitmap, "video_cover");
      }
    };
  }

  /**
   * Maps the pixel offset linearly onto the duration as overallX * duration / totalThumbnailWidth.
   * The division keeps one decimal with half-up rounding, and longValue then drops it. E.g. width
   * 3, duration 10, overallX 1: 10/3 = 3.333 becomes 3.3 and returns 3.
   */
  private long computeSeekTime(int overallX) {
    long duration = presenter.getViewModel().getDuration();
    if (totalThumbnailWidth > 0) {
      return new BigDecimal(overallX)
        .multiply(new BigDecimal(duration))
        .divide(new BigDecimal(totalThumbnailWidth), 1, BigDecimal.ROUND_HALF_UP).longValue();
    } else {
      return 0;
    }
  }

  /**
   * Null bitmaps are ignored, so a failed lookup or decode leaves the previous cover on screen.
   */
  private void showCover(Bitmap bitmap) {
    if (bitmap != null) {
      coverImage.setImageBitmap(bitmap);
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EasyFragmentLogger.debug("onDestroy");
  }

  @Override public void onDestroyView() {
    EasyFragmentLogger.debug("onDestroyView");
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Only a path that passes isValidFile and is a regular file is decoded; decodeFile gives null
   * for data it cannot decode, and showCover then keeps the old image.
   */
  @Subscribe public void onLocalMediaSelectEvent(StringHolder event) {
    File file = new File(event.text);
    if (AssetReader.isValidFile(file) && file.isFile()) {
      Bitmap bitmap = BitmapFactory.decodeFile(event.text);
      showCover(bitmap);
      presenter.getViewModel().setCoverBitmap(bitmap, "local_cover");
    }
  }

  private void trackButtonExposure() {
    StatTags.setPageName(findViewById(R.id.tv_next_page), "cover_next");
    StatTags.setPageName(findViewById(R.id.iv_page_back), "cover_back");
  }

  /**
   * True only when the bound frame list is non-empty and position is its last index; a missing or
   * empty list gives false, so no trailing margin is added.
   */
  public boolean isLastFrame(int position) {
    List<Bitmap> dataList = (List<Bitmap>) presenter.getViewModel().getBindingValue("key_video_frame_data");
    return !ListUtils.isListEmpty(dataList)
      && (dataList.size() - 1 == position);
  }
}
