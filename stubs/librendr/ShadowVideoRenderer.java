// Stand-in for the native library "rendr" (its video renderer) under Robolectric, listed in
// robolectric.properties: plays the video's time line by the clock, draws nothing, and reports
// loop starts and seek points to the listener the renderer hands it. Filters are only counted.
package librendr;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.uc.librendr.lib.jni.FilterSetId;
import cn.uc.librendr.lib.jni.RenderEventListener;
import cn.uc.librendr.lib.jni.VideoRenderer;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(VideoRenderer.class)
public class ShadowVideoRenderer {

    private static final float FPS = 30f;
    private static final Map<Long, Player> players = new HashMap<>();
    private static long lastHandle;

    private static class Player {
        VideoSource source;
        RenderEventListener listener;
        boolean playing;
        boolean looping;
        int filterCount;
        // the played window of the time line, and where the clock last stood in it
        long windowStart;
        long windowEnd;
        long positionMs;
        long clockAt;

        /**
         * Moves the position on by the time played since the last look; past the window's end it
         * wraps to its start when looping (a loop start), else stays at the end.
         */
        boolean advance() {
            long now = SystemClock.uptimeMillis();
            if (playing) {
                positionMs += now - clockAt;
            }
            clockAt = now;
            if (positionMs < windowEnd) {
                return true;
            }
            if (!looping) {
                positionMs = windowEnd;
                return false;
            }
            long length = Math.max(windowEnd - windowStart, 1);
            positionMs = windowStart + (positionMs - windowStart) % length;
            if (listener != null) {
                listener.onLoopStart();
            }
            return true;
        }
    }

    private static synchronized Player get(long handle) {
        return players.get(handle);
    }

    @Implementation
    protected static synchronized long nativeCreate(int width, int height) {
        players.put(++lastHandle, new Player());
        return lastHandle;
    }

    @Implementation
    protected static boolean nativeInit(long handle, String dataSource) {
        Player player = get(handle);
        if (player == null) {
            return false;
        }
        player.source = VideoSource.open(dataSource);
        if (player.source == null) {
            return false;
        }
        player.windowStart = 0;
        player.windowEnd = player.source.durationMs;
        player.clockAt = SystemClock.uptimeMillis();
        return true;
    }

    @Implementation
    protected static void nativeSetRenderEventListener(long handle, RenderEventListener listener) {
        Player player = get(handle);
        if (player != null) {
            player.listener = listener;
        }
    }

    @Implementation
    protected static void nativePlay(long handle) {
        Player player = get(handle);
        if (player != null && !player.playing) {
            player.advance();
            player.playing = true;
        }
    }

    @Implementation
    protected static void nativePause(long handle) {
        Player player = get(handle);
        if (player != null && player.playing) {
            player.advance();
            player.playing = false;
        }
    }

    @Implementation
    protected static boolean nativeIsPaused(long handle) {
        Player player = get(handle);
        return player == null || !player.playing;
    }

    @Implementation
    protected static boolean nativeCanRenderNextFrame(long handle) {
        Player player = get(handle);
        return player != null && player.source != null && player.advance();
    }

    @Implementation
    protected static void nativeRender(long handle) {
        // nothing is drawn
    }

    /**
     * The callers pass the start of the window to play and its length; the seek point is reported
     * on the next turn of the GL thread.
     */
    @Implementation
    protected static void nativeSeek(long handle, long from, long to, boolean isAccurate, boolean forceSync) {
        Player player = get(handle);
        if (player == null || player.source == null) {
            return;
        }
        long duration = player.source.durationMs;
        player.windowStart = Math.max(0, Math.min(from, duration));
        player.windowEnd = to > 0 ? Math.min(player.windowStart + to, duration) : duration;
        player.positionMs = player.windowStart;
        player.clockAt = SystemClock.uptimeMillis();
        RenderEventListener listener = player.listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onReachSeekPoint);
        }
    }

    @Implementation
    protected static long nativeGetLastPtsMsec(long handle) {
        Player player = get(handle);
        return player == null ? -1 : player.positionMs;
    }

    @Implementation
    protected static long nativeGetDuration(long handle) {
        Player player = get(handle);
        return player == null || player.source == null ? 0 : player.source.durationMs;
    }

    @Implementation
    protected static float nativeGetDesiredFps(long handle) {
        return FPS;
    }

    @Implementation
    protected static float nativeGetCurrentFps(long handle) {
        return nativeIsPaused(handle) ? 0 : FPS;
    }

    @Implementation
    protected static int nativeGetVideoWidth(long handle) {
        Player player = get(handle);
        return player == null || player.source == null ? 0 : player.source.width;
    }

    @Implementation
    protected static int nativeGetVideoHeight(long handle) {
        Player player = get(handle);
        return player == null || player.source == null ? 0 : player.source.height;
    }

    @Implementation
    protected static int nativeGetFilterCount(long handle) {
        Player player = get(handle);
        return player == null ? 0 : player.filterCount;
    }

    @Implementation
    protected static void nativeSetLooping(long handle, boolean looping) {
        Player player = get(handle);
        if (player != null) {
            player.looping = looping;
        }
    }

    @Implementation
    protected static void nativeSetRespectFps(long handle, boolean respectFps) {
        // frames follow the clock either way
    }

    /**
     * The empty set clears the filters; any other set is added to them.
     */
    @Implementation
    protected static void nativeAddFilterSet(long handle, int filterSetId) {
        Player player = get(handle);
        if (player != null) {
            player.filterCount = filterSetId == FilterSetId.FILTER_SET_NONE.ordinal() ? 0 : player.filterCount + 1;
        }
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        Player player = players.remove(handle);
        if (player != null && player.source != null) {
            player.source.release();
        }
    }

    @Resetter
    public static synchronized void reset() {
        players.clear();
    }
}
