/*
 * Holds the state for the video editing flow and exposes it to views through binding values and
 * named states. Helpers for templates, clips and the preview are created up front; those for
 * thumbnails, export and music are created on demand, so their getters return 0, null or an empty
 * path until the matching init call has run. Music and game-label requests, the thumbnail callback
 * and export all report through setState or setBindingValue, and onViewDetached cancels both
 * thumbnail extractors.
 */
package com.welvitix.android.module.ve.vm;

import android.graphics.Bitmap;

import okhttp3.RequestBody;

import cn.uc.librendr.lib.jni.MediaMuxer;

import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.ve.export.VideoExporter;
import com.welvitix.android.module.ve.editor.TemplateProvider;
import com.welvitix.android.module.ve.editor.VideoClipEditor;
import com.welvitix.android.module.ve.editor.VideoPreviewEditor;
import com.welvitix.android.module.ve.music.MusicProvider;
import com.welvitix.android.module.ve.pojo.GameLabel;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.pojo.VideoTemplate;
import com.welvitix.android.module.ve.thumbnail.VideoThumbnailExtractor;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class VideoEditViewModel extends BaseViewModel {

    /**
     * Binding key for the thumbnail strip: a list sized to the frame count, with null entries for
     * frames not yet fetched.
     */
    public final static String BIND_KEY_VIDEO_FRAME_DATA = "key_video_frame_data";

    //Video Frame Status
    public static final String VIDEO_FRAME_IO_START = "video_frame_io_start";
    public static final String VIDEO_FRAME_IO_SUCCESS = "video_frame_io_success";
    public static final String VIDEO_FRAME_IO_FAIL = "video_frame_io_fail";

    //Video Music Status
    public static final String VIDEO_MUSIC_IO_START = "video_music_io_start";
    public static final String VIDEO_MUSIC_IO_SUCCESS = "video_music_io_success";
    public static final String VIDEO_MUSIC_IO_FAIL = "video_music_io_fail";

    public final static String BIND_KEY_VIDEO_TEMPLATES = "video_templates";

    //VIDEO TEMPLATE Status
    public static final String VIDEO_TEMPLATE_IO_SUCCESS = "video_template_io_success";
    public static final String VIDEO_TEMPLATE_IO_FAIL = "video_template_io_fail";

    /**
     * Extracts the strip thumbnails; created by initFetchThumbnails and backs the duration,
     * interval and width getters.
     */
    private VideoThumbnailExtractor mThumbnailManager;
    /**
     * Extracts larger frames for seeking; created by initThumbnailManager with a given output
     * width.
     */
    private VideoThumbnailExtractor mBigThumbnailManager;
    private VideoExporter mGenerateManager;
    private MusicProvider mMusicManager;
    private TemplateProvider mVideoTemplateModel;

    private VideoClipEditor mVideoClipModel;
    private VideoPreviewEditor mVideoPreviewModel;

    public VideoEditViewModel() {
        mVideoTemplateModel = new TemplateProvider();
        mVideoClipModel = new VideoClipEditor();
        mVideoPreviewModel = new VideoPreviewEditor();

    }

    public void getVideoTemplates() {
        // Publishes the provider's template list; updateVideoTemplateSelectStatus later rebinds
        // the same list with selection flags set.
        setBindingValue(BIND_KEY_VIDEO_TEMPLATES, mVideoTemplateModel.getTemplates());
    }

    public void updateVideoTemplateSelectStatus( VideoTemplate videoTemplate) {
        if (videoTemplate!=null){
            // A null template is ignored, leaving the current selection bound.
            updateVideoTemplateSelectStatus(videoTemplate.filterSetId);
        }
    }

    public void updateVideoTemplateSelectStatus(int tplId) {
        List<VideoTemplate> videoTemplateList = mVideoTemplateModel.getTemplates();
        if(ListUtils.isListNotEmpty(videoTemplateList)){
            for (VideoTemplate videoTemplate: videoTemplateList ) {
                if (videoTemplate!=null){
                    // Only templates whose filterSetId matches get selectStatus 1 and all others
                    // get 0, e.g. tplId 5 over ids [3,5,8] gives [0,1,0]; an id that matches none
                    // clears every selection.
                    videoTemplate.selectStatus = videoTemplate.filterSetId ==tplId ? 1:0;
                }
            }
        }
        // The list is rebound even when it is empty or null.
        setBindingValue(BIND_KEY_VIDEO_TEMPLATES, videoTemplateList);
    }

    public void initVideoClipData() {
        mVideoClipModel.init();
    }

    public void addOrUpdateVideoClip(int index,
                                     float[] videoSize,
                                     int videoWidth,
                                     int videoHeight,
                                     float[] videoVertices) {
        mVideoClipModel.updateClip(index, videoSize, videoWidth, videoHeight, videoVertices);
    }

    public void deleteVideoClip(int index) {
        mVideoClipModel.removeClip(index);
    }

    public VideoClip getCurrentVideoClip() {
        return mVideoClipModel.getCurrentClip();
    }

    public List<VideoClip> getVideoClips() {
        return mVideoClipModel.getClips();
    }

    public VideoPreview getVideoPreview() {
        return mVideoPreviewModel.getPreview();
    }

    public void setVideoPreview(VideoPreview endPoint) {
        mVideoPreviewModel.setPreview(endPoint);
    }

    public void seOutVideoPath(String path) {
        mVideoPreviewModel.setOutVideoPath(path);
    }

    public void setCoverBitmap(Bitmap cover, String coverPath) {
        mVideoPreviewModel.setCover(cover, coverPath);
    }

    public void seMusic(Music music) {
        mVideoPreviewModel.setBackgroundMusic(music);
    }

    public void setVideoClipAndVideoPathAndBeyondPackageName(
            List<VideoClip> videoClips, String videoPath, String beyondPackageName
    ) {
        mVideoPreviewModel.setClipsAndPath(videoClips, videoPath, beyondPackageName);
    }

    public void getVideoMusic(int page) {
        // A new provider is created on every call, and its default list is published right away,
        // before the network responds.
        mMusicManager = new MusicProvider();
        setState(VIDEO_MUSIC_IO_SUCCESS, mMusicManager.getDefaultMusicList());

        ApiManager.getApiService()
                .fetchMusicList(RequestFactory.pageRequest(page))
                .compose(JsonResponses.<List>parseList("musicList", new TypeToken<List<Music>>() {
                }.getType()))
                .subscribe((Consumer<List>) netMusics -> {
                    // A null list is only logged and the default list stays; network errors are
                    // logged too and never set a fail state.
                    if (netMusics == null) {
                        EasyFragmentLogger.error("netMusics is null");
                        return;
                    }
                    setState(VIDEO_MUSIC_IO_SUCCESS, mMusicManager.getMusicList(netMusics));
                }, (Consumer<Throwable>) throwable -> {
                    EasyFragmentLogger.exception(throwable);
                });

    }

    public void startGeneratingVideo(
            String fileName,
            VideoPreview videoPreview,
            MediaMuxer.MuxingProgressUpdateListener progressHandler

    ) {
        // The state moves to io_success or io_fail only after export returns; a false result and a
        // thrown exception both end in io_fail.
        setState("io_start");
        try {
            // A fresh exporter on every call replaces the previous one, so releaseMediaMuxer and
            // getGenerateOutFilePath act on the latest export only.
            mGenerateManager = new VideoExporter();
            boolean result = mGenerateManager.export(fileName, videoPreview, progressHandler);
            setState(result ? "io_success" : "io_fail");
        } catch (Exception ex) {
            setState("io_fail");
            EasyFragmentLogger.exception(ex);
        }
    }

    public void releaseMediaMuxer() {
        if (mGenerateManager != null) {
            MediaMuxer mediaMuxer = mGenerateManager.getMuxer();
            if (mediaMuxer != null) {
                // The muxer release is posted through postSafe while the exporter is released
                // right away; neither happens when the exporter has no muxer.
                this.postSafe(mediaMuxer::release);
                mGenerateManager.release();
            }
        }
    }

    public String getGenerateOutFilePath() {
        // Returns the exporter's work directory, or an empty string before any export has started.
        return mGenerateManager!=null?mGenerateManager.getWorkDir():"";
    }

    public void  initFetchThumbnails(String videoPath) throws IOException {
        // VIDEO_FRAME_IO_START is set first; if the extractor cannot be built, the failure reason
        // is tracked and VIDEO_FRAME_IO_FAIL ends the call with no frames bound.
        setState(VIDEO_FRAME_IO_START);
        try {
            mThumbnailManager = new VideoThumbnailExtractor(videoPath);
        }catch (Exception ex){
            EasyFragmentLogger.exception(ex);
            HashMap<String, Object> trackerMap = new HashMap<>();
            trackerMap.put("error_reason", ExceptionUtils.describe(ex));
            ViewTracker.trackSubCategoryEvent("init_thumbnail_fail", trackerMap);
            setState(VIDEO_FRAME_IO_FAIL);
            return;
        }

        // The callback is installed before fetchThumbnails is called, and it works on the null
        // placeholders bound below.
        mThumbnailManager.setCallback(bitmaps -> {
            List<Bitmap> currentList = (List<Bitmap>) getBindingValue(BIND_KEY_VIDEO_FRAME_DATA);
            if (ListUtils.isListNotEmpty(currentList)) {
                // fill the null placeholders, in order, with the newly fetched frames
                int newSize = bitmaps.size();
                ListIterator<Bitmap> iterator = currentList.listIterator();
                int newIndex = 0;
                while (iterator.hasNext()) {
                    Bitmap oldValue = iterator.next();
                    if (oldValue == null) {
                        EasyFragmentLogger.error("bitmap is null, newIndex = %d, newSize = %d", newIndex, newSize);
                        // Stops once this batch has no frames left, leaving the remaining
                        // placeholders null.
                        if (newIndex >= newSize)
                            break;
                        Bitmap newValue = bitmaps.get(newIndex);
                        iterator.set(newValue);
                        ++newIndex;
                    }
                }
                setBindingValue(BIND_KEY_VIDEO_FRAME_DATA, currentList);
            }else{
                // With no current list, the same empty or null value is rebound and the batch is
                // dropped.
                setBindingValue(BIND_KEY_VIDEO_FRAME_DATA, currentList);
            }

        });
        // Placeholders are bound and VIDEO_FRAME_IO_SUCCESS is set before any frame is fetched, so
        // the strip has its full length before the first frame arrives.
        List<Bitmap> defaultBitmaps = createPlaceholderThumbnails();
        getDataListIfRefresh(defaultBitmaps, BIND_KEY_VIDEO_FRAME_DATA, false);
        setBindingValue(BIND_KEY_VIDEO_FRAME_DATA, defaultBitmaps);
        setState(VIDEO_FRAME_IO_SUCCESS);
        mThumbnailManager.fetchThumbnails();
    }

    private List<Bitmap> createPlaceholderThumbnails() {
        // One null per frame the extractor reports, e.g. a count of 10 gives ten nulls.
        int count = mThumbnailManager.getFrameCount();
        List<Bitmap> defaultBitmaps = new ArrayList<>(count);
        for (int i = 0; i < count; ++i) {
            defaultBitmaps.add(null);
        }
        return defaultBitmaps;
    }

    /**
     * These thumbnail getters return 0 until initFetchThumbnails has created the extractor.
     */
    public long getOneScreenThumbnailDuration() {
        return mThumbnailManager != null ? mThumbnailManager.getSampleIntervalMs() : 0;
    }

    public int getThumbnailOutputWidth() {
        return mThumbnailManager != null ? mThumbnailManager.getTargetWidth() : 0;
    }

    public long getDuration() {
        return mThumbnailManager != null ? mThumbnailManager.getDuration() : 0;
    }

    public void initThumbnailManager(String videoPath, int outputWidth) throws IOException {
        try {
            // A failure is only logged, leaving any earlier extractor in place; the declared
            // IOException is never thrown from here.
            mBigThumbnailManager = new VideoThumbnailExtractor(videoPath, outputWidth);
        } catch (Exception e) {
            EasyFragmentLogger.exception(e);
        }
    }

    public long getDurationByBigThumbnailManager() {
        return mBigThumbnailManager != null ? mBigThumbnailManager.getDuration() : 0;
    }

    public Bitmap getSeekBigThumbnail(long progress, boolean isSeek) {
        // Returns null when the large extractor was never created.
        return mBigThumbnailManager == null ? null : mBigThumbnailManager.getFrameAt(progress, isSeek);
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();

        EasyFragmentLogger.info("onViewDetached");
        // Both extractors are cancelled but not cleared, so the getters still answer from them
        // afterwards.
        if (mThumbnailManager != null) {
            mThumbnailManager.cancel();
        }
        if (mBigThumbnailManager != null) {
            mBigThumbnailManager.cancel();
        }
    }

    //获取标签
    public void requestGameLabel(int page, String packageName) {
        // Reports io_start, then io_success with the label list or io_fail on error;
        // VideoLabelView observes these states.
        setState("io_start");
        RequestBody body = RequestFactory.pageByPackage(page,packageName);
        ApiManager.getApiService()
                .fetchGameLabels(body)
                .compose(JsonResponses.<List>parseList("labels", new TypeToken<List<GameLabel>>() {
                }.getType()))
                .subscribe((Consumer<List>) (labels) -> {
                    // A null list is only logged, so neither a success nor a fail state follows
                    // io_start.
                    if (labels == null) {
                        EasyFragmentLogger.error("responseBody is null");
                        return;
                    }
                    setState("io_success", labels);
                }, (throwable) -> {
                    setState("io_fail");
                    EasyFragmentLogger.exception(throwable);
                });
    }
}
