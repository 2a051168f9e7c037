/*
 * Opens a video's detail page in MainActivity through its videoDetail deep link and follows the
 * inline CommonVideoPlayer the page builds. The stream length is registered with the MP4 helpers
 * of CommonVideoPlayerTest. The test polls in real time, idling the main looper in 10 ms steps,
 * until the player exists and plays. It then drives the page's play button, the seek bar listener
 * and the zoom button, and checks the position and the fragment on top of the stack.
 */
package com.welvitix.android.module.videoplayer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.view.NormalVideoDetailView;
import com.welvitix.android.module.videoplayer.view.VideoPlayerFullscreenView;

import java.time.Duration;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The inline player of a video's detail page plays the post's stream from the backend stand-in;
 * its controls pause it and seek it, and its zoom button opens the fullscreen player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoPlayerControllerTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once so the page's request for the post's details reaches the shared BackendServer.
        BackendServer.shared().pointAppHere();
    }

    @Test
    public void theDetailPagePlaysPausesAndSeeksThePostsStreamAndOpensFullscreen() throws Exception {
        // Frames follow the test's clock: the page's running animations would otherwise move it
        // by a frame at each frame they ask for, and the stream would play to its end.
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        VideoPost post = new Gson().fromJson(BackendServer.shared().store().videoPost(1, null, null), VideoPost.class);
        // The same 300 ms preparation delay as in CommonVideoPlayerTest.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(post.playUrl),
                new ShadowMediaPlayer.MediaInfo((int) CommonVideoPlayerTest.movieDuration(CommonVideoPlayerTest.fetch(post.playUrl)), 300));

        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent on the already set-up activity delivers the deep link the way a running app
        // receives it, with the post as a parcelable extra.
        app.newIntent(new Intent(context, MainActivity.class)
                .setData(Uri.parse("tictac://Main/videoDetail")).putExtra("arg_video_post", post));
        // Runs what the intent posted, so the detail fragment is on top before it is read.
        idle(0);
        NormalVideoDetailView page = (NormalVideoDetailView) app.get().getFragmentStack().getTopFragment();
        // The page asks the backend for the post's details, then makes the player, which plays
        // once the stream is prepared.
        long end = System.currentTimeMillis() + 60000;
        CommonVideoPlayer player;
        // The search is repeated on every pass because the view may not exist yet. Real sleeps let
        // the HTTP answer arrive, while idle(10) moves the paused clock so preparation can finish.
        while ((player = find(page.getView(), CommonVideoPlayer.class)) == null || !player.isPlaying()) {
            assertTrue("not playing", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(10);
        }
        // The duration read from the MP4 header must match the post's own duration field.
        assertEquals(post.duration, player.getDuration());

        View playPause = page.getView().findViewById(R.id.tv_play_status_duration);
        playPause.performClick();
        // Read right after the click, so a further second of idling must leave it unchanged.
        int paused = player.getCurrentPosition();
        idle(1000);
        assertFalse(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());

        SeekBar seekBar = page.getView().findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand around setProgress to imitate a user drag: start
        // tracking, move, stop.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        seek.onStopTrackingTouch(seekBar);
        // The same button resumes playback after the seek.
        playPause.performClick();
        idle(1000);
        assertTrue(player.isPlaying());
        // from the middle the bar was dragged to
        assertTrue(String.valueOf(player.getCurrentPosition()), player.getCurrentPosition() >= post.duration / 2
                && player.getCurrentPosition() <= post.duration / 2 + 1000);

        page.getView().findViewById(R.id.iv_play_zoom).performClick();
        // 300 ms lets the fullscreen fragment's transaction run.
        idle(300);
        assertTrue(app.get().getFragmentStack().getTopFragment() instanceof VideoPlayerFullscreenView);
    }

    /**
     * Depth-first search that returns the first view of the type, the root included. It returns
     * null if there is none, including when the page's view is still null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long ms) {
        // With the Choreographer paused, only this advance of the main looper's clock moves frames
        // and playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
