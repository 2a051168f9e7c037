/*
 * Shows the music-picking step of the video editor: it previews the edited video through a
 * VideoRenderer drawn on a GL surface and plays the chosen background track alongside it. onShow
 * must run its steps in order: the preview is read from the arguments into the view model, its
 * path is resolved into dataSource, then the renderer is built on that path. Once the renderer is
 * ready, the preview's clips play one after another. After the last clip, playback starts over
 * from the first clip and the music restarts. Music choices arrive as EventBus events, and
 * pausing, resuming and teardown follow the fragment lifecycle.
 */
package com.welvitix.android.module.ve.view;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import cn.uc.librendr.lib.jni.FilterSetId;
import cn.uc.librendr.lib.jni.RenderEventListener;
import cn.uc.librendr.lib.jni.VideoRenderer;

import com.welvitix.R;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.widget.ViewPagerIndicator;
import com.welvitix.android.lib.widget.tabview.TouchViewPaper;
import com.welvitix.android.module.audio.MusicPlayer;
import com.welvitix.android.module.ve.helper.ViewStatHelper;
import com.welvitix.android.module.ve.helper.VideoPathResolver;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.helper.VideoStatParams;
import com.welvitix.android.module.ve.adapter.MusicDownloadAdapter;
import com.welvitix.android.module.ve.model.MusicHolder;
import com.welvitix.android.module.ve.pojo.Music;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.vm.VideoEditViewModel;
import com.welvitix.android.module.ve.widget.StateColorIds;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Binds the layout into the shared content container; the page cannot be dismissed by swiping.
 */
@FragmentLayout(
        layout = R.layout.fragment_video_edit_music,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class VideoEditMusicView extends BaseView<VideoEditViewModel> {

    @BindViewId(R.id.pb_video_process)
    ProgressBar progressBar;
    @BindViewId(R.id.render_surface_view)
    GLSurfaceView surfaceView;

    /**
     * Created once, lazily, in initStatSubCt and released and nulled in onDestroyView; most
     * playback calls null-check it.
     */
    VideoRenderer renderer;

    private
    @BindViewId(R.id.music_page)
    TouchViewPaper musicPage;

    private
    @BindViewId(R.id.music_indicator)
    ViewPagerIndicator musicIndicator;

    /**
     * Replaced by a new player each time a track starts; the previous one is stopped first in
     * applyMusic.
     */
    MusicPlayer musicPlayer = null;

    /**
     * Empty until initDataSource runs, so it must be set before the renderer is built.
     */
    private String dataSource = "";
    /**
     * Index of the next clip to play, not the one playing; playClipAt advances it and replayVideo
     * resets it to 0.
     */
    private int clipIndex = 0;
    private boolean isVideoPlayComplete = false;

    @Override
    public String getStatPageName() {
        return "video_edit_music";
    }

    @Override
    public boolean canSwipeToHide() {
        return false;
    }

    @Override
    public void onShow() {
        super.onShow();

        // Registration here is paired with the unregister in onDestroyView.
        applyWindowInsets(false);
        EventBus.getDefault().register(this);
        bindClickListeners();
        loadVideoPreview();
        initDataSource();
        initStatSubCt();
        loadMusic();
        bindStatEvents();
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    /**
     * Despite its name, builds the renderer on dataSource as an overlay and wires its callbacks;
     * it does nothing if a renderer already exists.
     */
    private void initStatSubCt() {
        if (renderer == null) {
            EasyFragmentLogger.debug("initRenderer");
            surfaceView.setVisibility(View.VISIBLE);
            renderer = new VideoRenderer(surfaceView);
            renderer.setDataSource(dataSource);
            renderer.setAsOverlay(true);
            renderer.setRenderEventListener(new RenderEventListener() {
                @Override
                public void onLoopStart() {
                    EasyFragmentLogger.debug("onLoopStart");
                }

                @Override
                public void onReachEndOfStream() {
                    EasyFragmentLogger.debug("onReachEndOfStream");

                    // Moves to the next clip. With three clips, onReady plays clip 0, and the
                    // end-of-stream callbacks then play clips 1 and 2. The fourth end finds
                    // clipIndex 3 out of range, so this returns false.
                    boolean seeked = playClipAt(clipIndex);

                    //判断视频播放结束
                    isVideoPlayComplete = !seeked;
                    EasyFragmentLogger.debug("seekByVideoClip result %b", isVideoPlayComplete);

                    if (isVideoPlayComplete) {
                        EasyFragmentLogger.debug("stopMusicServiceSafe");
                        // All clips have played, so the video restarts from clip 0 and the music
                        // from its beginning.
                        replayVideo();
                        if (musicPlayer != null) {
                            musicPlayer.restart();
                        }
                    } else {
                        EasyFragmentLogger.debug(" mMusicService replay");
                        // Between clips the music restarts only when the player reports state 5.
                        if (musicPlayer != null && musicPlayer.getState() == 5) {
                            musicPlayer.restart();
                        }
                    }
                }

                @Override
                public void onReachSeekPoint() {
                    EasyFragmentLogger.debug("onReachSeekPoint");
                }

                @Override
                public void onReady() {
                    EasyFragmentLogger.debug("onReady");
                    // Skips playback if the view is no longer attached to an activity.
                    if (getEasyFragmentActivity() == null) {
                        return;
                    }

                    playClipAt(clipIndex);
                }

                @Override
                public void onProgress(final int progress, final int duration) {
                    EasyFragmentLogger.debug("progress %d duration %d", progress, duration);
                    if (getEasyFragmentActivity() == null) {
                        return;
                    }
                    // Progress bar updates are posted through postSafe rather than applied inside
                    // the callback.
                    postSafe(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressBar.setMax(duration);
                        }
                    });
                    EasyFragmentLogger.debug(" mMusicService  mIsVideoPlayComplete = %b", isVideoPlayComplete);
                    // Each progress tick repeats the state-5 restart check, so a player in that
                    // state is restarted during playback, not only at clip boundaries.
                    if (musicPlayer != null && 5 == musicPlayer.getState()) {
                        musicPlayer.restart();

                        EasyFragmentLogger.debug(" mMusicService replay");
                    }
                }

                @Override
                public void onError(Throwable err) {
                    EasyFragmentLogger.error("onError");
                }
            });
        }
    }

    private void loadVideoPreview() {
        Bundle arguments = getArgumentsSafe();
        // Expects the caller to pass the preview under this key; it is stored in the shared model
        // for the other steps to read.
        VideoPreview videoPreview = arguments.getParcelable("arg_video_preview");
        presenter.getModel().setVideoPreview(videoPreview);
    }

    private String initDataSource() {
        dataSource = VideoPathResolver.resolveVideoPath(this, presenter.getModel().getVideoPreview());
        return dataSource;
    }

    private void loadMusic() {
        observeMusicLoading();
        // Subscribes before requesting, so the success or failure event cannot be missed.
        presenter.getModel().getVideoMusic(1);
    }

    private void bindClickListeners() {
        presenter.bindClick(R.id.iv_page_back, view -> {
            getEasyFragmentActivity().onBackPressed();
            HashMap<String, String> params = new HashMap<>();
            params.putAll(ViewStatHelper.getStatParams(VideoEditMusicView.this));
            StatTags.setParamsTag(view, params);
        });
        // Stops the music and pauses the renderer, so nothing keeps playing behind the cover
        // editor.
        presenter.bindClick(R.id.tv_next_page, view -> {
            stopMusic();
            VideoEditRouter.openCoverEdit(getEasyFragmentActivity(), presenter.getModel().getVideoPreview());
            HashMap<String, String> params = new HashMap<>();
            params.putAll(VideoStatParams.buildStatParams(presenter.getModel().getVideoPreview()));
            params.putAll(ViewStatHelper.getStatParams(VideoEditMusicView.this));
            StatTags.setParamsTag(view, params);
            if (renderer != null) {
                renderer.pause();
            }
        });
    }

    private void observeMusicLoading() {
        presenter.bindToKeys("video_music_io_start", "video_music_io_success", "video_music_io_fail")
                .subscribe((event, args) -> {
                    if ("video_music_io_success".equals(event)) {
                        hideShadow();
                        // The payload is an untyped list of music pages; each entry becomes one
                        // pager page.
                        List musicLists = (List) args;
                        MusicDownloadAdapter adapter = new MusicDownloadAdapter(getEasyFragmentActivity().getSupportFragmentManager());
                        adapter.setMusicLists(musicLists);
                        musicPage.setAdapter(adapter);
                        // The offscreen limit equals the page count, so every page is kept alive
                        // rather than recreated while swiping.
                        musicPage.setOffscreenPageLimit(musicLists.size());
                        musicIndicator.bindViewPager(musicPage, musicLists.size());
                    } else if ("video_music_io_fail".equals(event)) {
                        // On failure only the loading shade is hidden; no pages are shown.
                        hideShadow();
                    } else if ("video_music_io_start".equals(event)) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyFragmentLogger.debug("onDestroy");
    }

    @Override
    public void onDestroyView() {
        EasyFragmentLogger.debug("onDestroyView");
        super.onDestroyView();
        if (surfaceView != null) {
            // Dropping the surface reference comes before releasing the renderer that draws on it.
            surfaceView = null;
        }
        releaseRenderer();
        stopMusic();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the top fragment pauses playback, so a page covered by another keeps its current
        // state.
        boolean topFragment = isTopFragment(this);
        EasyFragmentLogger.debug("onResume topFragment = %b", topFragment);
        if (topFragment) {
            if (renderer != null) {
                renderer.pause();
            }
            if (musicPlayer != null) {
                musicPlayer.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean topFragment = isTopFragment(this);
        EasyFragmentLogger.debug("onResume topFragment = %b", topFragment);
        if (topFragment) {
            resumePlayback();
        }
    }

    /**
     * Shared by onResume and onUncover; it only resumes what exists, since renderer and player may
     * be null.
     */
    private void resumePlayback() {
        if (renderer != null) {
            renderer.play();
        }
        if (musicPlayer != null) {
            musicPlayer.resume();
        }
    }

    /**
     * Converts the clip's range, given in seconds, to milliseconds. For example, from 1.5 and to
     * 4.0 give a start of 1500 and a duration of 2500. It then applies the clip's filter set and
     * plays that span. It returns true whenever the clip and its range exist, even if the renderer
     * was not ready and nothing was sought.
     */
    private boolean seekToClip(VideoClip clip) {
        boolean isOk = true;
        if (clip == null || clip.range == null) {
            isOk = false;
        } else {
            int filter = clip.filter;
            float[] range = clip.range;
            float from = range[0];
            float to = range[1];
            long startMsec = (long) (from * 1000.0f);
            long duration = (long) ((to - from) * 1000.0f);
            EasyFragmentLogger.debug("startMsec = %d, duration = %d", startMsec, duration);
            if (renderer != null && renderer.isReady()) {
                renderer.setFilterSetId(FilterSetId.valueOf(filter));
                renderer.seek(startMsec, duration, true, false);
                renderer.play();
            }
        }
        return isOk;
    }

    /**
     * The parameter shadows the field, but the increment targets the field. The result depends
     * only on the index being within the clip list, not on whether the seek took effect.
     */
    private boolean playClipAt(int clipIndex) {
        VideoPreview videoPreview = presenter.getModel().getVideoPreview();
        List<VideoClip> videoClips = videoPreview.videoClips;
        if (ListUtils.isListNotEmpty(videoClips) && clipIndex < videoClips.size()) {
            VideoClip videoClip = videoClips.get(clipIndex);
            seekToClip(videoClip);
            this.clipIndex++;
            return true;
        }

        return false;
    }

    /**
     * Handlers run on the main thread; each applies the music, then restarts the video from its
     * first clip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSelectEvent(Music music) {
        applyMusic(music);
        replayVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicDownloadEvent(MusicHolder musicItem) {
        applyMusic(musicItem.music);
        replayVideo();
    }

    private void applyMusic(Music music) {
        // Unselected or null music is ignored entirely. In every branch the model is updated and
        // the old track stopped before any new one starts.
        if (music != null && music.isSelect) {
            EasyFragmentLogger.debug("onMusicSelectEvent");
            // Source 1 records the choice and stops the current track, but starts no new one.
            if (1 == music.source) {
                presenter.getModel().seMusic(music);
                stopMusic();
            } else if (2 == music.source && music.localRawId >= 0) {
                presenter.getModel().seMusic(music);
                stopMusic();
                playLocalRawMusic(music.localRawId);
            } else if (music.source == 0) {
                int downloadState = music.downloadState;
                String localPath = music.localPath;
                // Source 0 plays only when downloadState is 2 and the file exists at localPath;
                // otherwise nothing changes.
                if (2 == downloadState && AssetReader.exists(localPath)) {
                    presenter.getModel().seMusic(music);
                    stopMusic();
                    playLocalFileMusic(localPath);
                }
            }
        }
    }

    private void playLocalRawMusic(int localRawId) {
        musicPlayer = new MusicPlayer();
        if (StateColorIds.colorIds != null && StateColorIds.colorIds.length > 0) {
            // The raw id is clamped to the last entry. With four entries and localRawId 7, entry 3
            // plays. If the table is null or empty, start is still called with no resource set.
            musicPlayer.playResource(StateColorIds.colorIds[Math.min(localRawId, StateColorIds.colorIds.length - 1)]);
        }
        musicPlayer.start();
    }


    private void playLocalFileMusic(String path) {
        musicPlayer = new MusicPlayer();
        musicPlayer.playUrl(path);
        musicPlayer.start();
    }

    private void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    private void replayVideo() {
        EasyFragmentLogger.debug("replayVideo");
        // Acts only while this page is on top and the renderer is ready; otherwise clipIndex is
        // left as it was.
        if (isTopFragment(this) && renderer != null && renderer.isReady()) {
            EasyFragmentLogger.debug("replayVideo ok");
            clipIndex = 0;
            // Playback resumes before the first clip is sought, since a paused renderer would
            // otherwise stay stopped.
            renderer.play();
            playClipAt(clipIndex);
        }
    }

    private void bindStatEvents() {
        final View nextBtn = findViewById(R.id.tv_next_page);
        StatTags.setPageName(nextBtn, "music_next");
        View backView = findViewById(R.id.iv_page_back);
        StatTags.setPageName(backView, "music_back");
    }

    /**
     * Nulls the field after release, so initStatSubCt would build a fresh renderer if the view
     * were shown again.
     */
    private void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    @Override
    public void onUncover() {
        EasyFragmentLogger.debug("onUncover");
        super.onUncover();
        // Unlike onResume, this resumes without checking whether the page is on top.
        resumePlayback();
    }
}
