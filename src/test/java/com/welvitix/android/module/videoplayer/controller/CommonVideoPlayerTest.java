/*
 * Registers with ShadowMediaPlayer the length read from a post's real MP4 stream, then plays that
 * stream through CommonVideoPlayer in a bare activity. The main looper's clock is advanced by
 * hand, and each state the listener reports is recorded, plus 0 on release. fetch and
 * movieDuration are package-visible so that VideoPlayerControllerTest sets up the same media info.
 */
package com.welvitix.android.module.videoplayer.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.welvitix.android.module.videoplayer.MediaPlayerHolder;
import com.welvitix.android.module.videoplayer.PlayerManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video player plays a post's stream from the backend stand-in, driven the way the player
 * controllers drive it. The host's media player is told the stream's length from the stream's
 * own MP4 header, as a device's decoder reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonVideoPlayerTest {

    @Test
    public void playsPausesAndSeeksAPostsStream() throws Exception {
        BackendServer server = BackendServer.shared();
        JsonObject post = server.store().videoPost(1, null, null);
        String url = post.get("playUrl").getAsString();
        // The second MediaInfo argument is the 300 ms preparation delay the shadow applies, which
        // the idle(300) below covers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo((int) movieDuration(fetch(url)), 300));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonVideoPlayer player = new CommonVideoPlayer(activity);
        List<Integer> states = new ArrayList<>();
        player.setPlayerListener(new CommonVideoPlayer.PlayerListener() {
            @Override
            public void onStateChanged(int playerState) {
                states.add(playerState);
            }

            @Override
            public void onReleased() {
                states.add(0);
            }
        });
        activity.setContentView(player);
        player.setUrl(url);
        player.play();
        // Before preparation ends, the player shows loading and is not yet in a playback state.
        assertTrue(player.shouldShowLoading());
        assertFalse(player.isInPlaybackState());

        idle(300);
        // After the 300 ms preparation the reported states are 1, 2 and 3, and playback has
        // started on its own.
        assertEquals(List.of(1, 2, 3), states);
        assertEquals(post.get("duration").getAsLong(), player.getDuration());
        assertTrue(player.isPlaying());
        assertEquals(player.getMediaPlayer(), MediaPlayerHolder.getPlayer());

        idle(2000);
        // Shadow playback advances with the looper clock: 2000 ms of idling gives position 2000.
        assertEquals(2000, player.getCurrentPosition());
        player.pause();
        idle(1000);
        assertFalse(player.isPlaying());
        // While paused, the position stays at 2000 although another 1000 ms passed.
        assertEquals(2000, player.getCurrentPosition());

        player.seekTo(30000);
        idle(100);
        player.start();
        idle(1000);
        assertTrue(player.isPlaying());
        // A seek to 30000 followed by 1000 ms of playback gives 31000.
        assertEquals(31000, player.getCurrentPosition());

        // Suspend and resume through PlayerManager add a second 5, 3 pair to the states.
        PlayerManager.getInstance().suspend();
        assertFalse(player.isPlaying());
        PlayerManager.getInstance().resume();
        // 11000 ms of playback from 31000 is enough to reach the end, which reports the final
        // state 7.
        idle(11000);
        assertTrue(player.isCompleted());
        assertEquals(List.of(1, 2, 3, 5, 3, 5, 3, 7), states);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due, which is what moves
        // shadow playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static byte[] fetch(String url) throws Exception {
        // Reads the whole response body into memory.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The length in ms from the movie header box: time scale and duration follow its version,
     * flags and two dates.
     */
    static long movieDuration(byte[] mp4) {
        // Starts at 4 because the box type follows a 4-byte size. The bound keeps the 24 bytes
        // from the type through the duration field inside the array.
        for (int i = 4; i + 24 <= mp4.length; i++) {
            if (mp4[i] == 'm' && mp4[i + 1] == 'v' && mp4[i + 2] == 'h' && mp4[i + 3] == 'd') {
                // wrap with an offset keeps absolute indexes, so position(i + 16) lands on the
                // time scale, and the limit of i + 24 ends after the duration.
                ByteBuffer box = ByteBuffer.wrap(mp4, i + 4, 20);
                box.position(i + 16);
                long timescale = box.getInt();
                // Example: time scale 600 and duration 27000 give 27000 * 1000 / 600 = 45000 ms.
                // Multiplying as a long before dividing keeps fractions of a second.
                return box.getInt() * 1000L / timescale;
            }
        }
        // Reached when no mvhd box with a full duration field fits in the bytes.
        throw new AssertionError("no movie header");
    }
}
