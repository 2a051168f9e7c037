/*
 * Runs a video editing screen where the user cuts the loaded video into clips, each shown as a
 * tab. A GL renderer plays the video on a loop and a horizontal thumbnail strip scrolls to choose
 * a time window. Inside that window a range seek bar picks the exact span, and a template row
 * switches the renderer's filter. Each clip's range, filter, scroll offset and handle percents are
 * written to the view model through addOrUpdateVideoClip and read back in selectClip when tabs
 * change. The fields overallXScroll, totalScrollWidth, filterSetId and selectedClipIndex, plus the
 * inDialog and scrollingByClip flags, carry this state between scroll callbacks, tab callbacks and
 * dialogs. onShow prepares the path, renderer, clicks and tabs; onShown loads thumbnails and
 * templates; onDestroyView releases the renderer.
 */
package com.welvitix.android.module.ve.view;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.librendr.lib.jni.FilterSetId;
import cn.uc.librendr.lib.jni.RenderEventListener;
import cn.uc.librendr.lib.jni.VideoRenderer;

import com.welvitix.R;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.view.DialogView;
import com.welvitix.android.module.ve.helper.BelongPackageResolver;
import com.welvitix.android.module.ve.helper.VideoPathResolver;
import com.welvitix.android.module.ve.helper.VideoStatParams;
import com.welvitix.android.module.ve.helper.ViewStatHelper;
import com.welvitix.android.module.ve.editor.TemplateProvider;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoTemplate;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;
import com.welvitix.android.module.ve.widget.RangeSeekBar;
import com.welvitix.android.module.ve.widget.TextViewTabLinearLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 视频编辑首页
 */
@FragmentLayout(layout = R.layout.fragment_video_edit_home_content, container = R.id.easyfragment_contrib_layout_content_container)
public class VideoEditHomeView extends BaseView<VideoEditViewModel> {


    /**
     * 视频剪辑的剪头选择
     */
    @BindViewId(R.id.layout_tab_item)
    TextViewTabLinearLayout tabLayout;

    /**
     * 模板集合
     */
    @BindViewId(R.id.rv_video_template_list)
    RecyclerView templateList;

    /**
     * 缩略图集合
     */
    @BindViewId(R.id.rv_video_frame_list)
    RecyclerView frameList;

    /**
     * 渲染器渲染视频
     */
    @BindViewId(R.id.render_surface_view)
    GLSurfaceView renderSurfaceView;

    /**
     * 范围选择器
     */
    @BindViewId(R.id.rangeSeedBar)
    RangeSeekBar rangeSeekBar;

    /**
     * 进度条
     */
    @BindViewId(R.id.pb_video_process)
    ProgressBar progressBar;

    /**
     * 删除剪辑操作提示框
     */
    @BindViewId(R.id.clip_tip)
    TextView clipTipText;

    /**
     * 范围选择的左边游标值
     */
    @BindViewId(R.id.tv_left_seekbar_tip)
    TextView leftSeekbarTip;

    /**
     * 范围选择的右边游标值
     */
    @BindViewId(R.id.tv_right_seekbar_tip)
    TextView rightSeekbarTip;

    /**
     * 视频渲染器
     */
    VideoRenderer renderer;

    /**
     * 视频模板适配器
     */
    private RecyclerBinder<VideoTemplate> templateAdapter;
    /**
     * 视频缩略图适配器
     */
    private RecyclerBinder<Bitmap> frameAdapter;

    /**
     * Filter id applied to the renderer and saved with the current clip. It is set from a clip's
     * stored filter, from a clicked template, or to FILTER_SET_NONE.ordinal() for a new clip, and
     * converted back with FilterSetId.valueOf.
     */
    private int filterSetId = 0;

    /**
     * 视频路径
     */
    private String videoPath = "";

    /**
     * 视频所属包名
     */
    private String coverPath = "";

    /**
     * 缩略图顶部滚动处理
     */
    private int overallXScroll = 0;

    /**
     * Pixel width of the whole thumbnail strip, computed on the first onScrolled as item count
     * times thumbnail output width and never reset after that. While it is 0, offsetToTime maps
     * every offset to time 0.
     */
    private int totalScrollWidth = 0;

    /**
     * 当前选中的剪辑项
     */
    private int selectedClipIndex = 0;

    /**
     * 是否在对话框里
     */
    private boolean inDialog = false;

    /**
     * 滚动是否由剪辑选中触发
     */
    private boolean scrollingByClip = false;

    @Override
    public String getStatPageName() {
        return "video_edit_home";
    }

    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    /**
     * Setup order matters here: initVideoPath must fill videoPath before initRenderer, because the
     * renderer's data source is read from that field.
     */
    @Override
    public void onShow() {
        super.onShow();
        updateBackground();

        applyWindowInsets(false);

        //获取视频路径
        videoPath = initVideoPath();
        //获取视频所属包名
        initCoverPath();

        // Creates the renderer only if none exists yet, so showing the page again keeps the same
        // playback instance.
        initRenderer();

        //点击事件绑定
        bindNavigationClicks();

        //tab选择
        setupTabListener();

        //初始化剪辑数据
        presenter.getViewModel().initVideoClipData();

        reportExposure();
    }

    /**
     * Runs after the page is visible: it starts thumbnail and template loading, then checks the
     * file size to decide whether to offer the choose-edit dialog.
     */
    @Override
    public void onShown() {
        super.onShown();

        //缩略图加载
        loadFrames();

        //模板加载
        loadTemplates();

        //视频文件文件大小
        long videoSize = AssetReader.getFileSize(new File(videoPath));
        EasyFragmentLogger.debug("fileSize = %s", Formatter.formatFileSize(getContext(), videoSize));

        // The limit is 300 × 1024 × 1024 bytes. Files up to this size show the dialog that lets
        // the user skip editing; larger files go straight to the editor.
        if (videoSize <= 314572800) {
            showChooseEditDialog();
        }

        if (!inDialog) {
        }
    }


    /**
     * 渲染器初始化和事件监听处理
     */
    private void initRenderer() {

        // The surface view is made visible before the renderer is attached to it, and the data
        // source is set before the listener, so onReady refers to this path.
        if (renderer == null) {


            EasyFragmentLogger.debug("initRenderer");

            //渲染器surfaceView
            renderSurfaceView.setVisibility(View.VISIBLE);

            //初始化渲染器
            renderer = new VideoRenderer(renderSurfaceView);

            //设置视频路径
            renderer.setDataSource(videoPath);

            //视频渲染器事件监听
            renderer.setRenderEventListener(new RenderEventListener() {
                @Override
                public void onReady() {
                    EasyFragmentLogger.debug("onReady");
                    // The callback can arrive after the page is gone or after releaseRenderer has
                    // cleared the field, so it bails out in either case rather than touching a
                    // released renderer.
                    if (getEasyFragmentActivity() == null || renderer == null) {
                        return;
                    }

                    // Playback loops with no filter at first, and the progress bar's maximum
                    // becomes the renderer duration, so the first value passed to onProgress fills
                    // the bar in the same unit.
                    renderer.setLooping(true);

                    renderer.setFilterSetId(FilterSetId.FILTER_SET_NONE);

                    renderer.play();

                    progressBar.setMax(renderer.getDuration());
                }

                @Override
                public void onProgress(int i, int i1) {
                    EasyFragmentLogger.debug("progress %d duration %d",i,i1);

                    // Only the activity is checked here; the progress bar is updated as long as
                    // the page is still attached.
                    if (getEasyFragmentActivity() == null) {
                        return;
                    }

                    progressBar.setProgress(i);
                }

                @Override
                public void onLoopStart() {
                    EasyFragmentLogger.debug("onLoopStart");
                }

                @Override
                public void onReachEndOfStream() {
                    EasyFragmentLogger.debug("onReachEndOfStream");
                }

                @Override
                public void onReachSeekPoint() {
                    EasyFragmentLogger.debug("onReachSeekPoint");
                }

                @Override
                public void onError(Throwable throwable) {
                    EasyFragmentLogger.error("onError");
                }
            });
        }
    }


    /**
     * 视频快进或后退
     *
     * @param min
     * @param max
     */
    private void seekToRange(float min, float max) {
        // Range values are seconds as floats, converted to a start and a length in milliseconds.
        // For example min 2.5 and max 7.0 give seekMsec 2500 and seekDurationMsec 4500.
        long seekMsec = (long) (min * 1000);
        long seekDurationMsec = (long) ((max - min) * 1000);
        // A seek requested before the renderer is ready is dropped, not queued; observeFrameIo's
        // updateRange(true) seeks again once thumbnails arrive.
        if (null != renderer && renderer.isReady()) {
            renderer.seek(seekMsec, seekDurationMsec, true, true);
            EasyFragmentLogger.debug("onRangeChanged videoSeek: seekMsec=%d, seekDurationMsec=%s,", seekMsec, seekDurationMsec);
        }
    }


    /**
     * Changes flagged as coming from the user save the clip and re-seek through
     * updateRange(false); other changes are only logged.
     */
    private void setupRangeListener() {
        rangeSeekBar.setOnRangeChangedListener((view, min, max, isFromUser) -> {
            EasyFragmentLogger.debug("onRangeChanged videoSeek: min=%f, max=%f, isFromUser=%b", min, max, isFromUser);
            if (isFromUser) {
                updateRange(false);
            }
        });
    }


    /**
     * The listener builds the time window from strip scrolling. The pixel offset is tracked while
     * scrolling, and the clip is saved once the scroll settles.
     */
    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                EasyFragmentLogger.debug("newState = %d", newState);

                // This test runs before the flag is cleared below, so a scroll started by
                // selectClip does not also run updateRange. Swapping the two blocks would save
                // such a scroll twice.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !scrollingByClip) {
                    updateRange(false);
                }


                // After a clip-driven scroll ends, only the new offset and handle percents are
                // stored; the null range leaves the clip's saved range to the view model.
                if (scrollingByClip && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollingByClip = false;
                    presenter.getViewModel().addOrUpdateVideoClip(selectedClipIndex, null, filterSetId, overallXScroll, rangeSeekBar.getSbCurrPercent());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The offset is the running sum of every dx since the listener was added, not a
                // value read back from the RecyclerView, so it stays correct only if no scroll
                // event is missed.
                overallXScroll = overallXScroll + dx;
                EasyFragmentLogger.debug("scrollToX mOverallXScroll  = %d", overallXScroll);
                // Computed lazily because the item count is known only after thumbnails are bound;
                // each item's width is forced to getThumbnailOutputWidth in createFrameAdapter, so
                // this product matches the scrollable extent.
                if (totalScrollWidth == 0) {
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    totalScrollWidth = itemCount * presenter.getViewModel().getThumbnailOutputWidth();
                }

                syncRangeToOffset(overallXScroll);
            }
        };
    }

    /**
     * Turns a strip offset into a window that starts at the offset's time and spans one screen of
     * thumbnails. For example, start 15000 plus a one-screen duration of 10000 gives 15000..25000,
     * which becomes setRange(15, 25).
     */
    private void syncRangeToOffset(int offset) {
        EasyFragmentLogger.debug("offset = %d", offset);
        //下面做左右游标同步
        long startTimeMesc = offsetToTime(offset);
        long endTimeMesc = startTimeMesc + presenter.getViewModel().getOneScreenThumbnailDuration();

        EasyFragmentLogger.debug("currentTimeMesc = %d, maxDuration = %d", startTimeMesc, endTimeMesc);
        // Long division drops the fraction: a start of 15500 becomes 15, so the seek bar's range
        // is always whole seconds.
        rangeSeekBar.setRange(startTimeMesc / 1000, endTimeMesc / 1000);
    }

    /**
     * Maps an offset proportionally onto the whole duration, rounded half up to one decimal before
     * longValue truncates it. For example offset 300 of width 1200 with duration 60000 gives
     * 15000.
     */
    private long offsetToTime(int offset) {
        long duration = presenter.getViewModel().getDuration();//整个视频时长
        return totalScrollWidth > 0 ? new BigDecimal(offset).multiply(new BigDecimal(duration)).divide(
                new BigDecimal(totalScrollWidth), 1, BigDecimal.ROUND_HALF_UP).longValue() : 0;
    }


    @Override
    public void onDestroy() {
        EasyFragmentLogger.debug("onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        EasyFragmentLogger.debug("onDestroyView");
        super.onDestroyView();

        if (null != renderSurfaceView) {
            renderSurfaceView = null;
        }

        //释放操作
        releaseRenderer();

    }

    /**
     * The renderer is paused only when this page is the top fragment; if another page covers it,
     * that covered state is left alone here.
     */
    @Override
    public void onPause() {
        super.onPause();

        boolean topFragment = isTopFragment(this);
        EasyFragmentLogger.debug("onPause topFragment = %b",topFragment);
        if (topFragment && null != renderer) {
            renderer.pause();
        }
    }

    /**
     * Playback resumes only when this is the top fragment, so a page underneath does not start
     * playing behind the visible one.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean topFragment = isTopFragment(this);
        EasyFragmentLogger.debug("onResume topFragment = %b",topFragment);
        if (topFragment) {
            resumePlayback();
        }

    }



    /**
     * Does nothing until the renderer reports ready; the initial start happens in onReady instead.
     */
    private void resumePlayback(){
        if (null != renderer && renderer.isReady()) {
            EasyFragmentLogger.debug("onResume play");
            renderer.play();
        }
    }

    /**
     * 初始化视频路径
     *
     * @return
     */
    private String initVideoPath() {
        // Assigns the field as well as returning it, so the callers in onShow and loadFrames work
        // with the same resolved path.
        videoPath = VideoPathResolver.resolveVideoPath(this, presenter.getViewModel().getVideoPreview());
        return videoPath;
    }

    /**
     * 获取视频所属包名
     */
    private void initCoverPath() {
        // Despite its name, coverPath holds the value from resolveBelongPackageName, and it is
        // handed on together with videoPath when leaving the editor.
        coverPath = BelongPackageResolver.resolveBelongPackageName(this, presenter.getViewModel().getVideoPreview());
    }


    /**
     * 点击事件绑定
     */
    private void bindNavigationClicks() {
        //返回
        presenter.bindClick(R.id.iv_page_back, view -> showExitDialog(view));

        //下一步
        presenter.bindClick(R.id.tv_next_page, view -> {
            // The clips, path and package value are stored in the view model before the music page
            // opens, so that page reads the finished edit.
            presenter.getViewModel().setVideoClipAndVideoPathAndBeyondPackageName(presenter.getViewModel().getVideoClips(), videoPath, coverPath);

            VideoEditRouter.openMusicEdit(getEasyFragmentActivity(), presenter.getViewModel().getVideoPreview());

            HashMap map = new HashMap();
            map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            map.putAll(ViewStatHelper.getStatParams(this));

            StatTags.setParamsTag(view, map);

            //渲染器暂停
            if (null != renderer) {
                // Playback is paused here because the next page covers this one; onUncover resumes
                // it on return.
                renderer.pause();
            }
        });


    }

    /**
     * 释放渲染器资源
     */
    private void releaseRenderer(){
        // The field is cleared after release, so a later onReady or resume sees null and skips the
        // renderer.
        if (null != renderer) {
            renderer.release();
            renderer = null;
        }
    }


    /**
     * 显示退出弹窗
     */
    private void showExitDialog(View v) {
        // inDialog is set before the dialog shows, so a back press while it is open is passed to
        // super.onBackPressed instead of opening another dialog.
        if (null != getEasyFragmentActivity()) {
            inDialog = true;
            DialogView.Builder builder = new DialogView.Builder()
                    .withTitle(getString(R.string.not_release_title))
                    .withCancelText(getString(R.string.not_release_cancel))
                    .withOkText(getString(R.string.not_release_ok));


            ConfirmDialog dialog = CommunityNavigator.showConfirmDialog(getEasyFragmentActivity(), builder,
                    () -> {

                        // The activity's back is called while inDialog is still true. If that
                        // press reaches this view's onBackPressed, it takes the super path rather
                        // than reopening this dialog.
                        getEasyFragmentActivity().onBackPressed();

                        inDialog = false;

                        HashMap map = new HashMap();
                        map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
                        map.putAll(ViewStatHelper.getStatParams(this));

                        ViewTracker.trackClick("release_back", map);
                    },
                    () -> {
                        inDialog = false;

                        HashMap map = new HashMap();
                        map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
                        map.putAll(ViewStatHelper.getStatParams(this));
                        ViewTracker.trackClick("release_cancel", map);

                    });

            presenter.attachDialog(dialog);


            // The statistics parameters are attached as a tag on the clicked view when the dialog
            // opens, apart from the click tracking done inside each callback.
            HashMap map = new HashMap();
            map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
            map.putAll(ViewStatHelper.getStatParams(this));
            StatTags.setParamsTag(v, map);
        }
    }


    /**
     * 选中剪辑
     *
     * @param index
     */
    private void selectClip(int index) {
        // By default the seek bar's current range and percents are kept; they are replaced only
        // when the target clip is already stored.
        float[] range = rangeSeekBar.getCurrentRange();
        float[] seekBarPercent = rangeSeekBar.getSbCurrPercent();

        int originalFilterId = this.filterSetId;

        boolean scrolled = false;
        int destOffset = -1;
        int startOffset = -1;
        List<VideoClip> videoClips = presenter.getViewModel().getVideoClips();
        // With no stored clips there is nothing to restore, so only the labels and delete tip are
        // refreshed, and nothing is saved or seeked.
        if (ListUtils.isEmpty(videoClips)) {
            refreshClipViews(index);
        } else {
            // Restoring an existing clip: its range, offset, filter and handle percents become
            // current, the filter is applied if the renderer is ready, and the template row is
            // re-marked.
            if (index < videoClips.size()) {
                VideoClip clipEntity = videoClips.get(index);

                if (clipEntity != null) {
                    // Relies on selectedClipIndex being a valid index into the list, since it
                    // reads the outgoing clip's offset as the scroll starting point.
                    VideoClip currentClipEntity = videoClips.get(selectedClipIndex);
                    if (currentClipEntity != null) {
                        startOffset = currentClipEntity.overallXScroll;
                    }

                    range = clipEntity.range;
                    destOffset = clipEntity.overallXScroll;

                    int filterId = clipEntity.filter;
                    seekBarPercent = clipEntity.seekbarCurrPercent;

                    this.filterSetId = filterId;
                    if (null != renderer && renderer.isReady()) {
                        FilterSetId filterSetId = FilterSetId.valueOf(filterId);
                        renderer.setFilterSetId(filterSetId);
                    }
                    selectedClipIndex = index;

                    presenter.getViewModel().updateVideoTemplateSelectStatus(this.filterSetId);

                }

            } else {
                // An index past the list means a newly added tab. It keeps the current range and
                // percents, resets the filter to none, and is saved at the present strip offset
                // through the scrolled flag.
                VideoClip currentClipEntity = videoClips.get(selectedClipIndex);
                if (currentClipEntity != null) {
                    startOffset = currentClipEntity.overallXScroll;
                    selectedClipIndex = index;

                    this.filterSetId = FilterSetId.FILTER_SET_NONE.ordinal();
                    if (null != renderer && renderer.isReady()) {
                        renderer.setFilterSetId(FilterSetId.FILTER_SET_NONE);
                    }
                    presenter.getViewModel().updateVideoTemplateSelectStatus(FilterSetId.FILTER_SET_NONE.ordinal());

                    scrolled = true;
                }
            }

            // Seeks to the chosen range whether it came from the stored clip or the seek bar.
            seekToRange(range[0], range[1]);

            // A new clip stores the current overallXScroll. A restored clip stores its target
            // offset, which is already final because the smooth scroll below has not happened yet.
            presenter.getViewModel().addOrUpdateVideoClip(index, range, this.filterSetId, scrolled ? overallXScroll : destOffset, seekBarPercent);

            // The seek bar window is rebuilt from the saved clip's offset at once, rather than
            // waiting for the scroll callbacks, so labels match the target clip straight away.
            syncRangeToOffset(presenter.getViewModel().getCurrentVideoClip().overallXScroll);

            //活动左右游标
            rangeSeekBar.setCurrentPercent(seekBarPercent[0], seekBarPercent[1], false);

            refreshClipViews(index);

            // Scrolls only when both offsets are known, by their difference. For example, a start
            // of 400 and a destination of 100 call smoothScrollBy(-300, 0). The flag is raised
            // first so the idle callback saves the clip instead of calling updateRange.
            if (destOffset != -1 && startOffset != -1) {
                scrollingByClip = true;
                frameList.smoothScrollBy(destOffset - startOffset, 0);
            }
        }
    }

    /**
     * 刷新标签信息
     *
     * @param index
     */
    private void refreshClipViews(int index) {
        // The delete tip uses index directly, so it needs an entry in the tips array for every tab
        // index.
        updateRangeLabels();
        updateSeekbarPositions();
        showDeleteTip(index);
    }

    /**
     * tab选中监听处理
     */
    private void setupTabListener() {
        tabLayout.setOnTabStateListener(new TextViewTabLinearLayout.OnTabStateListener() {
            @Override
            public void onTabSelected(FontTextView tab) {
                // The tab tag must be a boxed Integer; any other tag fails at this cast.
                int index = (int) tab.getTag();
                selectClip(index);
            }

            @Override
            public void onTabDeselected(FontTextView tab) {

            }

            @Override
            public void onMaxTabsReached(int maxCount) {
                ToastUtils.showLongToast(getResources().getString(R.string.video_edit_add_tab_max_fail_text));
            }

            @Override
            public void onTabCreated(FontTextView tab) {

            }

            @Override
            public void onRemoveRejected(int changeTab) {
                ToastUtils.showLongToast(getResources().getString(R.string.video_edit_delete_tab_fail_text));
            }

            // Only the view model's list is changed here; selectedClipIndex keeps its old value.
            @Override
            public void onTabRemoved(int index) {
                presenter.getViewModel().deleteVideoClip(index);
            }
        });


        // The listener is installed first so that the selection made by selectTab(0) can reach
        // selectClip.
        tabLayout.selectTab(0);

        //新增
        presenter.bindClick(R.id.tv_tab_plus, v -> {
            tabLayout.addTab();
        });

        presenter.bindClick(R.id.clip_delete, v -> {
            tabLayout.removeCurrentTab();
        });
    }

    /**
     * 更新游标范围和视频显示
     *
     * @param isSwitchFilter
     */
    private void updateRange(boolean isSwitchFilter) {
        // Reads the seek bar, re-applies the filter when asked, seeks, then saves the result into
        // the clip at the view model's current position, together with the current scroll offset.
        float[] range = rangeSeekBar.getCurrentRange();

        EasyFragmentLogger.debug("range0 %f, range1 %f", range[0], range[1]);

        long leftMsec = (long) (range[0] * 1000);
        long rightMsec = (long) (range[1] * 1000);
        EasyFragmentLogger.debug("range leftTime %d rightTime %d", leftMsec, rightMsec);

        //切换模板处理
        if (isSwitchFilter && null != renderer && renderer.isReady()) {
            // If the stored id maps to no FilterSetId, the renderer falls back to no filter
            // instead of receiving null.
            FilterSetId filterSetId = FilterSetId.valueOf(this.filterSetId);
            if (filterSetId == null) {
                EasyFragmentLogger.debug("data.filterSetId is null");
                filterSetId = FilterSetId.FILTER_SET_NONE;
            }
            renderer.setFilterSetId(filterSetId);
        }

        seekToRange(range[0], range[1]);

        // Saving here makes the view model's current clip track every drag, template switch and
        // settled scroll.
        presenter.getViewModel().addOrUpdateVideoClip(presenter.getViewModel().getCurrentVideoClip().position, range, this.filterSetId, overallXScroll, rangeSeekBar.getSbCurrPercent());


        updateRangeLabels();
        updateSeekbarPositions();
    }

    /**
     * 显示视频删除提示
     *
     * @param index 选中的tab下标
     */
    private void showDeleteTip(int index) {
        // String.format fills the tip template with the index-th entry, so index must be below the
        // array length.
        String[] tips = getResources().getStringArray(R.array.video_clip_delete_tips);

        String msg = getResources().getString(R.string.delete_video_clip_tip);

        clipTipText.setText(String.format(msg, tips[index]));
    }

    /**
     * 加载缩略图
     */
    private void loadFrames() {
        // The adapter is bound and the observers are registered before extraction starts, so the
        // success or failure events it posts can be received.
        presenter.bindValue("key_video_frame_data", createFrameAdapter());

        observeFrameIo();

        // The path is resolved again here, which refreshes the field before the thumbnails are
        // taken from it.
        videoPath = initVideoPath();//获取视频的路径

        // Extraction errors are only printed, so the page stays open without thumbnails and the
        // seek bar stays unset.
        try {
            //抽取缩略图
            presenter.getViewModel().initFetchThumbnails(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载视频模板
     */
    private void loadTemplates() {
        presenter.bindValue("video_templates", createTemplateAdapter());

        observeTemplateIo();

        // Requests the template list; the result is reported through the events watched in
        // observeTemplateIo.
        presenter.getViewModel().getVideoTemplates();
    }


    private RecyclerBinder createTemplateAdapter() {

        // The icon for each row is picked by its position in TemplateProvider.filterIconIds, so
        // that array must be at least as long as the template list when it is non-empty.
        templateAdapter = new RecyclerBinder.Builder<VideoTemplate>()
                .setRecyclerView(templateList)
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false))
                .setItemDecoration(new SpaceItemDecoration((getEasyFragmentActivity().getResources().getColor(R.color.default_main_color03)),
                        2, (i1, i2) -> ScreenUtil.dpToPx(getContext(), 5.0F)))


                .<VideoTemplate>addItemBinder(R.layout.item_video_template,
                        null,
                        (recyclerView, dataHolder, data, pos) -> {
                            //赋值
                            if (TemplateProvider.filterIconIds != null && TemplateProvider.filterIconIds.length > 0) {
                                ((ImageView) dataHolder.getView(R.id.template_image)).setImageResource(TemplateProvider.filterIconIds[pos]);
                            }

                            dataHolder.setData(R.id.template_name, data.name);
                            // A row shows as selected only when selectStatus equals 1;
                            // updateVideoTemplateSelectStatus decides which row that is.
                            dataHolder.getItemView().setSelected(data.selectStatus == 1);
                        })

                //单击模板切换
                .setClickListener((v, data, position) -> {
                    // Clicking a template stores its filterSetId. updateRange(true) then applies
                    // that filter and saves it into the current clip.
                    presenter.getViewModel().updateVideoTemplateSelectStatus(data);
                    EasyFragmentLogger.debug("data.filterSetId = %d", data.filterSetId);

                    filterSetId = data.filterSetId;

                    updateRange(true);
                })

                .build();


        return templateAdapter;
    }


    private RecyclerBinder createFrameAdapter() {
        // The scroll listener is attached before the adapter is built, so offsets are counted from
        // the first scroll.
        frameList.addOnScrollListener(createScrollListener());

        View view = new View(getContext());
        int lindrawerSize = ScreenUtil.dpToPx(AppContextProvider.getContext(), getContext().getResources().getDimension(R.dimen.video_frame_space_size));
        view.setLayoutParams(new RecyclerView.LayoutParams(lindrawerSize, RecyclerView.LayoutParams.MATCH_PARENT));


        frameAdapter = new RecyclerBinder.Builder<Bitmap>()
                .setRecyclerView(frameList)
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false))
                .addItemBinder(R.layout.item_video_edit_home_frame_preview,

                        (v, generator) -> {
                            ImageView imageView = (ImageView) generator.getView(R.id.iv_preview_img);

                            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                            if (layoutParams == null) {
                                layoutParams = new FrameLayout.LayoutParams(getEasyFragmentActivity(), null);
                            }

                            // Every thumbnail is forced to the view model's output width, which is
                            // what makes itemCount × that width a valid totalScrollWidth.
                            layoutParams.width = presenter.getViewModel().getThumbnailOutputWidth();
                            imageView.setLayoutParams(layoutParams);

                            generator.setBinder(R.id.iv_preview_img, new ImageViewBinder((ImageView) generator.getView(R.id.iv_preview_img)));

                        }, (v, dataHolder, data, pos) -> {
                            dataHolder.setData(R.id.iv_preview_img, data);
                        })
                .build();

        return frameAdapter;

    }

    private void observeTemplateIo() {
        // Either template outcome switches the page state: content on success, the data error view
        // on failure.
        presenter.observe("video_template_io_success", "video_template_io_fail")
                .subscribe((msg, data) -> {
                    if ("video_template_io_success".equals(msg)) {
                        showContent();
                    } else if ("video_template_io_fail".equals(msg)) {
                        showDataError();
                    }
                });
    }

    private void observeFrameIo() {
        presenter.observe("video_frame_io_start", "video_frame_io_success", "video_frame_io_fail")
                .subscribe((msg, data) -> {
                    // Once thumbnails arrive, the seek bar is set up from scratch and the first
                    // clip is saved.
                    if ("video_frame_io_success".equals(msg)) {
                        showContent();

                        // The range listener is attached only now, so the seek bar cannot trigger
                        // saves before it has a range.
                        setupRangeListener();

                        //游标首屏处理
                        rangeSeekBar.setRange(0, presenter.getViewModel().getOneScreenThumbnailDuration() / 1000);
                        // The first window is 0 to one screen of thumbnails in whole seconds, with
                        // the handles at one third and two thirds of the bar.
                        rangeSeekBar.setCurrentPercent(0.33f, 0.66f, false);
                        rangeSeekBar.setVisibility(View.VISIBLE);
                        // Passing true applies the stored filter, seeks to the new span, and
                        // writes the first clip.
                        updateRange(true);


                    } else if ("video_frame_io_fail".equals(msg)) {
                        showDataError();
                    } else if ("video_frame_io_start".equals(msg)) {

                    }
                });
    }


    /**
     * 更新左右游标值
     */
    private void updateRangeLabels(){
        // Converts the seconds range to milliseconds for DateUtils and adds a trailing "s". For
        // example, range values 3.25 and 6.5 become 3250 and 6500 before formatting.
        float[] range = rangeSeekBar.getCurrentRange();

        EasyFragmentLogger.debug("range0 %f, range1 %f", range[0], range[1]);

        long leftMsec = (long) (range[0] * 1000);
        long rightMsec = (long) (range[1] * 1000);
        EasyFragmentLogger.debug("range leftTime %d rightTime %d", leftMsec, rightMsec);

        leftSeekbarTip.setText(String.format("%ss", DateUtils.formatSeconds(leftMsec)));
        rightSeekbarTip.setText(String.format("%ss", DateUtils.formatSeconds(rightMsec)));
    }

    /**
     * 更新左右游标位置
     */
    private void updateSeekbarPositions() {
        // Labels are moved only when the seek bar gives percents; otherwise they stay where they
        // were.
        float[] percent = rangeSeekBar.getSbCurrPercent();
        if (percent != null) {

            float leftSbPercent = percent[0];
            float rightSbPercent = percent[1];

            EasyFragmentLogger.debug("leftSbPercent %f  rightSbPercent %f", leftSbPercent, rightSbPercent);

            positionLabel(leftSeekbarTip, leftSbPercent, false);
            positionLabel(rightSeekbarTip, rightSbPercent, true);
        }
    }

    /**
     * 左右游标跟随处理
     * @param view
     * @param percent
     * @param preTransform
     */
    private void positionLabel(TextView view, float percent, boolean preTransform) {
        // Places a label at the handle's share of the screen width. For example, a screen width of
        // 1080 and a percent of 0.66 give 712.8. The right label is moved left by its own width so
        // that its right edge ends at the handle.
        float screenWidth = ScreenUtil.getScreenWidth();
        float offset = screenWidth * percent;
        EasyFragmentLogger.debug("offset = %f", offset);
        view.setTranslationX(preTransform ? (offset - view.getWidth()) : offset);
    }

    /**
     * Gives the back and next buttons the page names used by the statistics tags.
     */
    private void reportExposure() {
        View nextBtn = findViewById(R.id.tv_next_page);
        StatTags.setPageName(nextBtn, "home_next");

        View pageBack = findViewById(R.id.iv_page_back);
        StatTags.setPageName(pageBack, "home_back");

    }


    @Override
    public boolean onBackPressed() {

        // While a dialog is open the press goes to the default handling. Otherwise it is consumed
        // and the exit dialog is shown instead of leaving the page.
        if (inDialog) {
            return super.onBackPressed();
        }

        View pageBack = findViewById(R.id.iv_page_back);

        //退出弹窗
        showExitDialog(pageBack);

        return true;
    }


    @Override
    public void onCovered() {
        EasyFragmentLogger.debug("onCovered");
        super.onCovered();
    }


    @Override
    public void onUncover() {
        EasyFragmentLogger.debug("onUncover");
        super.onUncover();
        // This resume skips the top-fragment check that onResume uses, and resumePlayback still
        // requires a ready renderer.
        resumePlayback();
    }

    /**
     * 显示选择编辑的弹窗
     */
    private void showChooseEditDialog() {

        // inDialog stays true until one of the two callbacks runs, so back presses meanwhile go to
        // the default handling.
        inDialog = true;
        DialogView.Builder builder = new DialogView.Builder()
                .withTitle(getString(R.string.choose_edit_text))
                .withCancelText(getString(R.string.choose_edit_yes))
                .withOkText(getString(R.string.choose_edit_no));


        ConfirmDialog dialog = CommunityNavigator.showConfirmDialog(getEasyFragmentActivity(), builder,
                () -> {

                    // This callback saves the current clips, path and package value and opens the
                    // release page, skipping editing.
                    presenter.getViewModel().setVideoClipAndVideoPathAndBeyondPackageName(presenter.getViewModel().getVideoClips(), videoPath, coverPath);

                    VideoEditRouter.openRelease(getEasyFragmentActivity(), presenter.getViewModel().getVideoPreview());

                    inDialog = false;

                    HashMap map = new HashMap();
                    map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
                    map.putAll(ViewStatHelper.getStatParams(this));

                    ViewTracker.trackClick("dialog_release", map);
                },
                () -> {
                    // This callback only clears the flag and records the choice, leaving the user
                    // in the editor.
                    inDialog = false;

                    HashMap map = new HashMap();
                    map.putAll(VideoStatParams.buildStatParams(presenter.getViewModel().getVideoPreview()));
                    map.putAll(ViewStatHelper.getStatParams(this));
                    ViewTracker.trackClick("dialog_edit", map);
                });

        presenter.attachDialog(dialog);
    }


}
