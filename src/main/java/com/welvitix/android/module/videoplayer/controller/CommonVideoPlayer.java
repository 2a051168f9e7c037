/*
 * Opens a new media player for each stream and drives it through the PlayerControl calls and the
 * platform player callbacks. play, playFrom and start record the wish to play in playWhenPrepared,
 * openVideo prepares asynchronously, and onPrepared applies any pending seek and starts only if
 * that wish still stands. The surface comes from the TextureView callbacks and may arrive before
 * or after the player exists, so both paths attach it. Loading times between startLoading and
 * stopLoading feed the buffer statistics, and detaching from the window releases the player.
 */
package com.welvitix.android.module.videoplayer.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.UCMobile.Apollo.MediaPlayer;
import com.welvitix.android.module.videoplayer.MediaPlayerHolder;
import com.welvitix.android.module.videoplayer.PlayerManager;
import com.welvitix.android.module.videoplayer.VideoTextureView;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A video view: a media player drawing into a VideoTextureView. It reports its states to one
 * listener: -1 error, 1 loading (preparing, or stalled while playing), 2 prepared, 3 playing,
 * 4 playing again after a stall, 5 paused, 7 completed. The player that last started playing is the
 * one PlayerManager controls.
 */
public class CommonVideoPlayer extends FrameLayout implements PlayerControl,
        android.media.MediaPlayer.OnPreparedListener,
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnInfoListener,
        android.media.MediaPlayer.OnBufferingUpdateListener,
        android.media.MediaPlayer.OnVideoSizeChangedListener,
        TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_BUFFERING_END = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 7;

    public static final int DISPLAY_MODE_INLINE = 0;
    public static final int DISPLAY_MODE_FULLSCREEN = 1;

    public interface PlayerListener {
        void onStateChanged(int playerState);

        void onReleased();
    }

    private VideoTextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private PlayerListener playerListener;

    private String url;
    private int displayMode = DISPLAY_MODE_INLINE;

    private int currentState = STATE_IDLE;
    /**
     * Set by play, playFrom and start, and cleared by pause and completion; onPrepared reads it to
     * decide whether to start.
     */
    private boolean playWhenPrepared;
    /**
     * In milliseconds; 0 means no pending seek, so a seek to 0 is never applied separately.
     */
    private int seekWhenPrepared;
    /**
     * True from startLoading until stopLoading, an error or a release.
     */
    private boolean loading;

    private long duration;
    /**
     * Cached so getCurrentPosition still answers after an error or a release.
     */
    private int lastPosition;
    private int bufferPercentage;

    private long loadingStartTime;
    private long bufferDuration;
    /**
     * openVideo resets duration and bufferPercentage but not bufferCount or bufferDurationList, so
     * these two keep adding up across streams opened in this view.
     */
    private int bufferCount;
    private ArrayList<Long> bufferDurationList = new ArrayList<>();

    public CommonVideoPlayer(Context context) {
        this(context, null);
    }

    public CommonVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new VideoTextureView(context);
        textureView.setSurfaceTextureListener(this);
        // The video size is passed to this view from onVideoSizeChanged.
        addView(textureView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Plays the url from its start, opening the stream if it is not open yet.
     */
    public void play() {
        playWhenPrepared = true;
        // In a playback state, start continues from the current position; while loading, only the
        // flag is set and onPrepared does the starting; otherwise the stream is opened at 0.
        if (isInPlaybackState()) {
            start();
        } else if (currentState != STATE_LOADING) {
            openVideo(0);
        }
    }

    /**
     * Plays from a position: seeks an open stream, or opens the stream again (after an error or a
     * release) and seeks once it is prepared.
     */
    public void playFrom(int position) {
        playWhenPrepared = true;
        if (isInPlaybackState()) {
            seekTo(position);
            start();
        } else if (currentState == STATE_LOADING) {
            // Left for onPrepared, which seeks before it starts.
            seekWhenPrepared = position;
        } else {
            openVideo(position);
        }
    }

    @Override
    public void start() {
        playWhenPrepared = true;
        if (isInPlaybackState()) {
            // Claims PlayerManager's control before playing, so the last player started is the one
            // it holds.
            PlayerManager.getInstance().setController(this);
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
    }

    @Override
    public void pause() {
        // Clearing the flag first means a pause during loading also stops onPrepared from starting
        // playback.
        playWhenPrepared = false;
        // A prepared, paused or completed player that is not playing is left as it is, with no
        // state reported.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public void seekTo(int position) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            lastPosition = position;
        } else {
            // Kept until onPrepared; if no stream is opening, the next openVideo replaces it.
            seekWhenPrepared = position;
        }
    }

    @Override
    public void release() {
        releasePlayer();
        // The listener is told even when there was no player to release.
        if (playerListener != null) {
            playerListener.onReleased();
        }
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // Outside a playback state, the last known position is returned.
            lastPosition = mediaPlayer.getCurrentPosition();
        }
        return lastPosition;
    }

    /**
     * The length known since the stream was prepared, 0 before.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The player's length while it is in a playback state, 0 otherwise.
     */
    public long getInPlaybackStateDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * How long the last loading took: the preparation, or the last stall.
     */
    public long getBufferDuration() {
        return bufferDuration;
    }

    public int getBufferCount() {
        return bufferCount;
    }

    public ArrayList<Long> getBufferDurationList() {
        return bufferDurationList;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return isInPlaybackState();
    }

    @Override
    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    @Override
    public boolean isFullScreen() {
        return displayMode == DISPLAY_MODE_FULLSCREEN;
    }

    public boolean isInPlaybackState() {
        // Prepared, playing, after a stall, paused and completed all count as playback states.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_LOADING;
    }

    public boolean shouldShowLoading() {
        return loading;
    }

    private void openVideo(int position) {
        if (TextUtils.isEmpty(url)) {
            // An empty url does nothing: no player is created and the state stays as it was.
            return;
        }
        // Releases any earlier player first, so this view never holds two.
        releasePlayer();
        PlayerManager.getInstance().setController(this);
        seekWhenPrepared = position;
        duration = 0;
        bufferPercentage = 0;
        try {
            mediaPlayer = MediaPlayerHolder.create(getContext());
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            // Before the texture is available there is no surface yet, and
            // onSurfaceTextureAvailable attaches it later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Timing starts before prepareAsync, so bufferDuration after onPrepared covers the
            // whole preparation.
            startLoading();
            mediaPlayer.prepareAsync();
            setState(STATE_LOADING);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            EasyFragmentLogger.error("open %s failed: %s", url, e.getMessage());
            loading = false;
            setState(STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        loading = false;
        // The state is set directly, so the listener is not told about the return to idle.
        currentState = STATE_IDLE;
    }

    private void setState(int state) {
        currentState = state;
        if (playerListener != null) {
            playerListener.onStateChanged(state);
        }
    }

    private void startLoading() {
        loading = true;
        loadingStartTime = SystemClock.elapsedRealtime();
    }

    private long stopLoading() {
        loading = false;
        // Returns milliseconds since startLoading.
        return SystemClock.elapsedRealtime() - loadingStartTime;
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        bufferDuration = stopLoading();
        duration = mp.getDuration();
        setState(STATE_PREPARED);
        // With playFrom(5000) on an idle player, openVideo stores 5000, and this seeks to 5000
        // before start runs, then clears the pending seek.
        if (seekWhenPrepared != 0) {
            seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (playWhenPrepared) {
            start();
        }
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        // Clearing the flag means a later prepare does not start playback until play or start is
        // called again.
        playWhenPrepared = false;
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        EasyFragmentLogger.error("player error what = %d extra = %d", what, extra);
        loading = false;
        setState(STATE_ERROR);
        // Returning true marks the error as handled, so the platform does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
        // A stall tells the listener it is loading but leaves currentState unchanged, so the
        // player stays in a playback state and pause, seek and position keep working during the
        // stall.
        if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            startLoading();
            bufferCount++;
            if (playerListener != null) {
                playerListener.onStateChanged(STATE_LOADING);
            }
        } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            bufferDuration = stopLoading();
            // Each stall's length is added to the list in the order the stalls happened.
            bufferDurationList.add(bufferDuration);
            setState(STATE_BUFFERING_END);
        }
        // Returns false for every info event, including the ones handled above.
        return false;
    }

    @Override
    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
        textureView.setVideoSize(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            // The player is detached first so it no longer draws into a surface that is about to
            // be released.
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Goes through release, so the listener hears onReleased whenever a player existed.
        if (mediaPlayer != null) {
            release();
        }
    }
}
