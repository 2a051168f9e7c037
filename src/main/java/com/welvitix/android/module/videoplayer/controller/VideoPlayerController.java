/*
 * Drives a video player view by binding the annotated child views from a given layout, creating a
 * CommonVideoPlayer inside the container, and turning the player's state callbacks into overlays
 * for loading, error, completion with replay, and controls. A main-looper Handler polls every 50
 * ms to move the seek bar, which uses a 0–1000 scale, and to refresh the time text. The same
 * Handler carries the task that hides the controls 3 s after an interaction. Click and seek
 * listeners change shared flags (seeking, complete, showingReplay, controlsVisible) that the
 * Handler and the state callback read, and they report playback stats. Callers build it with the
 * activity and layout, configure it through chained setters, then call play() or resume().
 */
package com.welvitix.android.module.videoplayer.controller;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welvitix.R;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.event.EventMarkerOne;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.videoplayer.MediaPlayerHolder;
import com.welvitix.android.module.videoplayer.stat.PlayerStats;
import com.welvitix.android.module.videoplayer.callback.CountdownBinder;
import com.welvitix.android.module.videoplayer.callback.CoverLoader;
import com.welvitix.android.module.videoplayer.callback.StatusListener;
import com.welvitix.android.module.videoplayer.helper.ShareHelper;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;
import net.neevek.android.lib.easyfragment.util.BindViewInjector;
import net.neevek.android.lib.easyfragment.util.ViewFinder;

import org.greenrobot.eventbus.EventBus;

/**
 * One click listener serves five views: error layout, status layout, duration text, replay text
 * and zoom; onClick picks the action by view id.
 */
public class VideoPlayerController implements View.OnClickListener {
    @BindViewId(R.id.seek_bar)
    private SeekBar seekBar;

    @BindViewId(R.id.layout_player_status)
    private RelativeLayout playerStatusLayout;

    @BindViewId(R.id.layout_play_status_loading)
    private LinearLayout loadingLayout;

    @BindViewId(R.id.lav_play_status_loading)
    private LottieAnimationView loadingAnimation;

    @BindViewId(R.id.layout_play_status_error)
    private LinearLayout errorLayout;

    @BindViewId(R.id.tv_play_status_duration)
    private TextView durationText;

    @BindViewId(R.id.tv_play_status_replay)
    private TextView replayText;

    @BindViewId(R.id.tv_play_status_countdown)
    private TextView countdownText;

    @BindViewId(R.id.iv_video_thumbnail)
    private ImageView thumbnailView;

    @BindViewId(R.id.iv_play_zoom)
    private ImageView zoomView;

    @BindViewId(R.id.layout_player_container)
    private ViewGroup playerContainer;

    /**
     * Package-private; a new timer is created on each completion while the countdown is on, and
     * cancelCountdown stops only the most recent one.
     */
    CountDownTimer countDownTimer;

    /**
     * Set true by the zoom click just before pausing, and exposed through isAutoPlay.
     */
    private boolean autoPlay = false;

    private boolean showCountdown = false;
    /**
     * Set by setStatusListener and showPreparing; while true, the next tap on the duration text
     * only clears it and calls onPlayReady instead of toggling playback.
     */
    private boolean showingReplay = false;

    /**
     * Set on STATE_COMPLETED and cleared when a seek-bar drag ends, which restarts the player
     * before seeking.
     */
    private boolean complete = false;

    Activity activity;

    private boolean controlsVisible;

    private CoverLoader thumbnailLoader;

    private CountdownBinder countdownBinder;

    private CommonVideoPlayer player;

    private VideoPost videoPost;

    private HashMap statParams;

    /**
     * Grows in 50 ms steps, only on handler ticks where the player is playing, so its precision is
     * one tick; it stops growing while a drag is in progress.
     */
    private long totalPlayTime = 0;

    /**
     * Counts finished seek-bar drags; it is never reset.
     */
    private int dragCount = 0;

    private StatusListener statusListener;

    /**
     * True from the start of a touch on the seek bar until its release; it stops the progress loop
     * and makes updateProgress skip its work.
     */
    private boolean seeking;

    /**
     * Millisecond target of the last finished drag, reset to 0 on completion; the progress loop
     * never updates it, and resume() plays from it.
     */
    private int currentPosition;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Replay: clear the overlay, restart playback, report, and stop any pending completion
            // countdown.
            case R.id.tv_play_status_replay:
                hideAllViews();
                player.start();
                PlayerStats.report("player_replay", videoPost, player.getDuration(), player.getUrl(), statParams);

                cancelCountdown();
                break;
            // Zoom opens full screen for the post, hands the media player to MediaPlayerHolder,
            // then pauses here. It marks the controls hidden without touching their views.
            case R.id.iv_play_zoom:
                StatTags.setPageName(v, "player_zoom");
                ShareHelper.openFullScreen(activity, videoPost);
                MediaPlayerHolder.setPlayer(player.getMediaPlayer());
                setAutoPlay(true);
                player.pause();
                setControlsVisible(false);
                break;
            // A tap on the error overlay retries from the player's current position.
            case R.id.layout_play_status_error:
                hideAllViews();
                player.playFrom(player.getCurrentPosition());
                updatePlayDrawable();

                PlayerStats.report("player_error_click", videoPost, player.getDuration(), player.getUrl(), statParams);

                cancelCountdown();
                break;
            // The duration text doubles as the play/pause button.
            case R.id.tv_play_status_duration:

                if (showingReplay) {
                    showingReplay = false;
                    showPauseIcon();
                    if(statusListener != null)
                        statusListener.onPlayReady();
                } else {
                    // Pause path: ask for collapse, pause, swap the icon, and rearm the 3 s
                    // auto-hide. It removes only the progress message, so the hide task still
                    // fires, then dims the overlay.
                    if (player.isPlaying()) {
                        if(statusListener != null)
                            statusListener.onRequestCollapse();
                        player.pause();
                        updatePlayDrawable();
                        progressHandler.removeCallbacks(hideControlsTask);
                        progressHandler.postDelayed(hideControlsTask, 3000);
                        progressHandler.removeMessages(DEFAULT_PROGRESS);
                        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black40));


                        PlayerStats.report("player_pause", videoPost, player.getDuration(), player.getUrl(), statParams);

                    } else {
                        progressHandler.removeCallbacks(hideControlsTask);
                        progressHandler.postDelayed(hideControlsTask, 3000);
                        startProgressUpdates();
                        if(statusListener != null)
                            statusListener.onRequestExpand();
                        player.start();
                        updatePlayDrawable();
                        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black40));

                        PlayerStats.report("player_play", videoPost, player.getDuration(), player.getUrl(), statParams);
                    }
                    cancelCountdown();
                }
                break;
            // A tap on the overlay background toggles the controls only while the player is in a
            // playback state; otherwise it is ignored.
            case R.id.layout_player_status:
                if (player.isInPlaybackState()) {
                    toggleControls();
                    cancelCountdown();
                }
                break;
            default:
                break;
        }
    }

    private void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            case CommonVideoPlayer.STATE_ERROR:
                hideAllViews();
                showError();
                break;
            case CommonVideoPlayer.STATE_LOADING:
                hideAllViews();
                // Clears the overlay, and the loading view appears only if the player says it
                // should.
                if (player.shouldShowLoading()) {
                    showLoading();
                }
                break;
            case CommonVideoPlayer.STATE_PREPARED:
            // Prepared and playing share one path: restart polling, hide the spinner, and drop the
            // thumbnail.
            case CommonVideoPlayer.STATE_PLAYING:
                startProgressUpdates();
                hideLoading();
                thumbnailView.setVisibility(View.GONE);
                break;
            case CommonVideoPlayer.STATE_BUFFERING_END:
                hideLoading();
                thumbnailView.setVisibility(View.GONE);
                break;
            // Resets currentPosition so a later resume() starts from 0, and sets complete for the
            // seek listener. The report passes this controller itself instead of duration and url.
            case CommonVideoPlayer.STATE_COMPLETED:
                currentPosition = 0;
                hideAllViews();
                complete = true;
                showCompleteState();

                PlayerStats.report("player_complete", this, videoPost);
                break;
            default:
                break;
        }
        // Checked after the switch on the raw value 2, whichever case ran above.
        if(playerState == 2)
            PlayerStats.reportPrepared("player_prepared", player.getBufferDuration(), videoPost, player.getDuration(), player.getUrl(), statParams);
    }

    /**
     * Removing first keeps a single tick chain; without it, each call would add another 50 ms loop
     * and totalPlayTime would grow several times too fast.
     */
    private void startProgressUpdates() {
        progressHandler.removeMessages(DEFAULT_PROGRESS);
        progressHandler.sendEmptyMessage(DEFAULT_PROGRESS);
    }

    /**
     * Clears every message and runnable on the handler, including hideControlsTask and the
     * countdown's delayed final step.
     */
    private void stopProgressUpdates() {
        progressHandler.removeCallbacksAndMessages(null);
    }

    private static final int DEFAULT_PROGRESS_INTERVAL = 50;

    private static final int DEFAULT_PROGRESS = 1;

    /**
     * Self-rescheduling tick on the main thread: each DEFAULT_PROGRESS message refreshes the UI
     * and queues the next one 50 ms later.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEFAULT_PROGRESS: {
                    updateProgress();
                    // While dragging, the chain is not renewed; onStopTrackingTouch starts it
                    // again.
                    if (!seeking) {
                        sendMessageDelayed(obtainMessage(DEFAULT_PROGRESS), DEFAULT_PROGRESS_INTERVAL);
                        if (player != null && player.isPlaying()) {
                            // Example: 20 ticks while playing add 20 × 50 = 1000 ms.
                            totalPlayTime += DEFAULT_PROGRESS_INTERVAL;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void injectViews(Activity activity, View view) {
        try {
            BindViewInjector.bind(getClass(), this, new ViewFinder() {
                @Override
                public View findView(int id) {
                    return view.findViewById(id);
                }

                @Override
                public int getIdentifier(String identifier) {
                    return activity.getResources().getIdentifier(identifier, "id", activity.getPackageName());
                }
            }, false);
        } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | InstantiationException e) {
            e.printStackTrace();
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // During a user drag it only computes and logs the target time; the seek happens on
            // release. Example: progress 250 with a duration of 80000 ms gives 250 × 80000 / 1000
            // = 20000 ms.
            if (fromuser) {
                final long duration = player.getInPlaybackStateDuration();
                final int position = (int) (progress * duration * 1.0 / 1000);
                String time = DateUtils.formatDuration((long) position);
                EasyFragmentLogger.log("duration = %d, position = %d, time = %s", duration, position, time);
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            EasyFragmentLogger.log("onStartTrackingTouch");
            // Freezes the tick loop and the auto-hide during the drag, so the thumb is not
            // overwritten and the controls stay visible.
            seeking = true;
            progressHandler.removeMessages(DEFAULT_PROGRESS);
            progressHandler.removeCallbacks(hideControlsTask);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            EasyFragmentLogger.log("onStopTrackingTouch mIsComplete = %b", complete);
            dragCount++;
            EasyFragmentLogger.log("onStopTrackingTouch mDragCount = %d", dragCount);
            final long duration = player.getDuration();
            // After completion the player is started first, then moved to the chosen position.
            if (complete) {
                complete = false;
                player.start();
            }
            // Example: progress 500 with a duration of 60000 ms gives currentPosition 30000.
            currentPosition = (int) (bar.getProgress() * duration * 1.0 / 1000);
            EasyFragmentLogger.log("duration %d  mCurrentPosition %d", duration, currentPosition);
            player.seekTo(currentPosition);

            // Drops any queued tick, clears seeking, then resumes polling after 50 ms and rearms
            // the 3 s hide.
            progressHandler.removeMessages(DEFAULT_PROGRESS);
            seeking = false;
            progressHandler.sendEmptyMessageDelayed(DEFAULT_PROGRESS, DEFAULT_PROGRESS_INTERVAL);
            progressHandler.removeCallbacks(hideControlsTask);
            progressHandler.postDelayed(hideControlsTask, 3000);
        }
    };

    /**
     * Posted on progressHandler, so stopProgressUpdates also cancels a pending hide;
     * controlsVisible is set false to match the hidden views.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            durationText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            zoomView.setVisibility(View.GONE);

            controlsVisible = false;

            playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_00000000));
        }
    };

    /**
     * Views must be injected first, because adding the player, setting up the seek bar and wiring
     * the listeners all use the bound fields.
     */
    public VideoPlayerController(Activity activity, View videoPlayer) {
        this.activity = activity;
        injectViews(activity, videoPlayer);

        player = new CommonVideoPlayer(activity);
        // onReleased stops polling and resets the icon to pause.
        player.setPlayerListener(new CommonVideoPlayer.PlayerListener() {
            @Override
            public void onStateChanged(int playerState) {
                onPlayerStateChanged(playerState);
            }

            @Override
            public void onReleased() {
                stopProgressUpdates();
                showPauseIcon();
            }
        });
        playerContainer.addView(player);

        // A scale of 1000 makes progress tenths of a percent; buffer percentages times 10 fit the
        // same range.
        seekBar.setMax(1000);
        seekBar.setPadding(ScreenUtil.dpToPx(4.0F), ScreenUtil.dpToPx(10.0F), ScreenUtil.dpToPx(4.0F), ScreenUtil.dpToPx(4.0F));
        seekBar.setOnSeekBarChangeListener(seekListener);

        errorLayout.setOnClickListener(this);
        playerStatusLayout.setOnClickListener(this);
        durationText.setOnClickListener(this);
        replayText.setOnClickListener(this);
        zoomView.setOnClickListener(this);

        if (!autoPlay) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }

        // The initial icon is pause whatever the player's state.
        showPauseIcon();
    }

    /**
     * Forwards to the player; like the other setters it returns this for chaining.
     */
    public VideoPlayerController setUrl(String url) {
        player.setUrl(url);
        return this;
    }

    public VideoPlayerController setStatParams(HashMap params) {
        this.statParams = params;
        return this;
    }

    public HashMap getStatParams(){
        return statParams;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public VideoPlayerController setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Maps position to the 0–1000 bar, sets buffered progress, and refreshes the text; it returns
     * 0 while seeking.
     */
    private long updateProgress() {

        long position = 0;
        if (!seeking) {
            position = player.getCurrentPosition();
            long duration = player.getDuration();
            if (seekBar != null) {
                // Skipped until the duration is known, which avoids dividing by zero.
                if (duration > 0) {
                    // use long to avoid overflow
                    long pos = 1000L * position / duration;
                    // Example: position 30000 with a duration of 120000 gives 1000 × 30000 /
                    // 120000 = 250.
                    seekBar.setProgress((int) pos);
                }
                // A buffer percentage of 0–100 times 10 fits the 0–1000 bar, so 45 becomes 450.
                int percent = player.getBufferPercentage();
                seekBar.setSecondaryProgress(percent * 10);

                updateTimeText();
            }
        }
        return position;
    }

    /**
     * Shows pause while playing and play otherwise, drawn above the text.
     */
    private void updatePlayDrawable() {
        if (player.isPlaying()) {
            durationText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_pause, 0, 0);
        } else {
            durationText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_play, 0, 0);
        }
    }

    /**
     * Sets the pause icon whatever the playback state.
     */
    private void showPauseIcon() {
        durationText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_pause, 0, 0);
    }

    /**
     * Hides every overlay control and clears the background; the thumbnail is left as it is.
     */
    private void hideAllViews() {
        replayText.setVisibility(View.GONE);
        countdownText.setVisibility(View.GONE);
        durationText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        zoomView.setVisibility(View.GONE);

        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_00000000));
    }

    /**
     * Shows replay, seek bar and zoom. The duration text stays hidden from hideAllViews, and the
     * mask darkens to 70%.
     */
    private void showCompleteState() {

        replayText.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);
        zoomView.setVisibility(View.VISIBLE);

        // With the countdown on, the replay text moves left beside the countdown, and a 3 s timer
        // ticks once per second.
        if (showCountdown) {
            countdownText.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) replayText.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            replayText.setLayoutParams(lp);

            countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Rounds milliseconds half-up to whole seconds: 2999 gives 3 and 1998 gives 2.
                    int second = new BigDecimal(millisUntilFinished).
                            divide(new BigDecimal(1000), 0, RoundingMode.HALF_UP).intValue();
                    EasyFragmentLogger.log("millisUntilFinished %d  second  %d", millisUntilFinished, second);
                    countdownText.setText(String.format("%d", second));
                }

                @Override
                public void onFinish() {
                    countdownText.setText("1");
                    progressHandler.postDelayed(() -> {
                        countdownText.setText("0");
                        EventBus.getDefault().post(new EventMarkerOne());
                    }, 1000);
                }
            };
            countDownTimer.start();
        } else {
            // Without the countdown, the replay text spans the full width, centred, with no left
            // margin.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) replayText.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp.leftMargin = 0;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            replayText.setLayoutParams(lp);
        }
        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black70));

    }

    /**
     * The loading overlay uses the thumbnail colour as its background and starts the looping
     * animation.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_video_thumbnail));
    }

    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        stopLoadingAnimation();
        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_00000000));
    }

    /**
     * The error overlay dims the video to 40%.
     */
    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black40));
    }

    /**
     * The flag flips first, and its new value decides whether the controls are shown or hidden.
     */
    private VideoPlayerController toggleControls() {

        controlsVisible = !controlsVisible;

        if (controlsVisible) {
            // With no duration yet (0) or after completion, showing the controls hides them
            // instead and halts the ticks, while the flag stays true.
            if (player.getDuration() == 0 || player.isCompleted()) {
                durationText.setVisibility(View.GONE);
                seekBar.setVisibility(View.GONE);
                zoomView.setVisibility(View.GONE);

                playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_00000000));
                progressHandler.removeMessages(DEFAULT_PROGRESS);
            } else {
                // Otherwise the three controls appear, and auto-hide is armed for 3 s.
                progressHandler.removeCallbacks(hideControlsTask);
                progressHandler.postDelayed(hideControlsTask, 3000);
                durationText.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.VISIBLE);
                zoomView.setVisibility(View.VISIBLE);
                playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.default_mask_black40));
            }
        } else {
            // Hiding cancels any pending auto-hide so it cannot run later.
            progressHandler.removeCallbacks(hideControlsTask);
            durationText.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            zoomView.setVisibility(View.GONE);

            playerStatusLayout.setBackgroundColor(AppContextProvider.getContext().getResources().getColor(R.color.color_00000000));
        }

        return this;
    }

    /**
     * Writes "current / total". When both are 0 the text is left as it was, for example the empty
     * text set by showPreparing.
     */
    private void updateTimeText() {
        final long duration = player.getDuration();
        long position = player.getCurrentPosition();
        if (duration != 0 || position != 0) {
            String curTime = DateUtils.formatDuration(position);
            String length = DateUtils.formatDuration(duration);
            String text = curTime + " / " + length;
            durationText.setText(text);
        }
    }

    /**
     * Loads right away if the thumbnail view is bound; a null loader is just stored.
     */
    public VideoPlayerController setThumbnailLoader(CoverLoader loader) {
        this.thumbnailLoader = loader;
        if (this.thumbnailLoader != null && thumbnailView != null) {
            this.thumbnailLoader.load(thumbnailView);
        }
        return this;
    }

    public VideoPlayerController setShowCountdown(boolean showCountdown) {
        this.showCountdown = showCountdown;
        return this;
    }

    /**
     * Binds right away if the countdown view exists; a null binder is just stored.
     */
    public VideoPlayerController setCountdownBinder(CountdownBinder binder) {
        this.countdownBinder = binder;
        if (this.countdownBinder != null && countdownText != null) {
            this.countdownBinder.bind(countdownText);
        }
        return this;
    }

    /**
     * Loads the Lottie asset with a weak cache and loops it until loading ends.
     */
    private void startLoadingAnimation() {
        loadingAnimation.setAnimation("video_loading.json", LottieAnimationView.CacheStrategy.Weak);
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
    }

    private void stopLoadingAnimation() {
        loadingAnimation.clearAnimation();
    }

    /**
     * Cancels only the most recent timer; it does nothing if none was created.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public VideoPlayerController setVideoPost(VideoPost videoPost) {
        this.videoPost = videoPost;

        return this;
    }

    /**
     * Polling restarts through the state callback once the player reports prepared or playing.
     */
    public VideoPlayerController play() {
        player.play();
        return this;
    }

    /**
     * Changes only the flag; no views are shown or hidden.
     */
    private void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    /**
     * Resumes from currentPosition, which is the last drag target or 0 after completion, and
     * restarts the tick chain directly.
     */
    public VideoPlayerController resume() {
        player.playFrom(currentPosition);

        progressHandler.removeMessages(DEFAULT_PROGRESS);
        progressHandler.sendEmptyMessage(DEFAULT_PROGRESS);

        return this;
    }

    /**
     * Also puts the duration text into the waiting-to-start mode, the same as showPreparing: the
     * time text is cleared and the icon is shown.
     */
    public VideoPlayerController setStatusListener(StatusListener statusListener) {
        showingReplay = true;
        this.statusListener = statusListener;
        durationText.setText("");
        updatePlayDrawable();
        durationText.setVisibility(View.VISIBLE);
        return this;
    }

    public VideoPlayerController showPreparing(){
        showingReplay = true;
        durationText.setText("");
        updatePlayDrawable();
        durationText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The null-safe getters return 0, null or an empty string when no player exists.
     */
    public long getDuration(){
        return player != null? player.getDuration() : 0;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public int getDragCount() {
        return dragCount;
    }
    
    public int getBufferCount() {
        return player == null? 0 : player.getBufferCount();
    }

    public ArrayList<Long> getBufferDurationList() {
        return player == null? null : player.getBufferDurationList();
    }
    
    public String getUrl(){
        return player != null? player.getUrl() : "";
    }

}
