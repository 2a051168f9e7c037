// Stand-in for the native library "rendr" (its muxer) under Robolectric, listed in
// robolectric.properties: on start, a worker thread writes the first clip source's video to the
// output path and reports progress by the clips' frames, then finish, cancel or error, on the main
// thread. The opening, the ending, the music track and the filters are not mixed in.
package librendr;

import android.os.Handler;
import android.os.Looper;

import cn.uc.librendr.lib.jni.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MediaMuxer.class)
public class ShadowMediaMuxer {

    private static final int FPS = 30;
    private static final Map<Long, Muxer> muxers = new HashMap<>();
    private static long lastHandle;

    private static class Muxer {
        String outputPath;
        final List<MediaMuxer.VideoClipSource> sources = new ArrayList<>();
        MediaMuxer.MuxingProgressUpdateListener listener;
        volatile boolean muxing;
        volatile boolean cancelled;
    }

    private static synchronized Muxer get(long handle) {
        return muxers.get(handle);
    }

    @Implementation
    protected static synchronized long nativeCreate() {
        muxers.put(++lastHandle, new Muxer());
        return lastHandle;
    }

    @Implementation
    protected static void nativeSetOutputFile(long handle, String path) {
        Muxer muxer = get(handle);
        if (muxer != null) {
            muxer.outputPath = path;
        }
    }

    @Implementation
    protected static void nativeInit(long handle) {
    }

    @Implementation
    protected static void nativeSetAudioSource(long handle, String videoFile, boolean replace) {
    }

    @Implementation
    protected static void nativeSetOpeningVideoSource(long handle, String videoFile) {
    }

    @Implementation
    protected static void nativeSetOutputResolution(long handle, int width, int height) {
    }

    @Implementation
    protected static void nativeSetBitRate(long handle, int rate) {
    }

    @Implementation
    protected static void nativeSetEncodeMethod(long handle, int ordinal) {
    }

    @Implementation
    protected static void nativeSetEnableZeroLatency(long handle, boolean res) {
    }

    @Implementation
    protected static void nativeAddVideoClipSource(long handle, MediaMuxer.VideoClipSource videoClipSource) {
        Muxer muxer = get(handle);
        if (muxer != null) {
            muxer.sources.add(videoClipSource);
        }
    }

    @Implementation
    protected static void nativeSetMuxingProgressUpdateListener(long handle, MediaMuxer.MuxingProgressUpdateListener listener) {
        Muxer muxer = get(handle);
        if (muxer != null) {
            muxer.listener = listener;
        }
    }

    @Implementation
    protected static boolean nativeIsMuxing(long handle) {
        Muxer muxer = get(handle);
        return muxer != null && muxer.muxing;
    }

    @Implementation
    protected static void nativeCancel(long handle) {
        Muxer muxer = get(handle);
        if (muxer != null) {
            muxer.cancelled = true;
        }
    }

    /**
     * False when already muxing, or with no output path or no clip.
     */
    @Implementation
    protected static boolean nativeStart(long handle) {
        Muxer muxer = get(handle);
        if (muxer == null || muxer.muxing || muxer.outputPath == null || muxer.sources.isEmpty()) {
            return false;
        }
        muxer.muxing = true;
        muxer.cancelled = false;
        new Thread(() -> mux(muxer), "rendr-muxer").start();
        return true;
    }

    /**
     * A clip of length 0 stands for its whole source.
     */
    private static long frameCount(MediaMuxer.VideoClipSource source) {
        long frames = 0;
        for (MediaMuxer.VideoClipDesc clip : source.videoClipArray) {
            long durationMs = clip.duration;
            if (durationMs <= 0) {
                VideoSource video = VideoSource.open(source.srcFile);
                durationMs = video == null ? 0 : video.durationMs;
                if (video != null) {
                    video.release();
                }
            }
            frames += durationMs * FPS / 1000;
        }
        return frames;
    }

    private static void mux(Muxer muxer) {
        Handler main = new Handler(Looper.getMainLooper());
        MediaMuxer.MuxingProgressUpdateListener listener = muxer.listener;
        long total = 0;
        for (MediaMuxer.VideoClipSource source : muxer.sources) {
            total += frameCount(source);
        }
        final long totalFrames = Math.max(total, 1);
        File input = new File(muxer.sources.get(0).srcFile);
        File output = new File(muxer.outputPath);
        boolean ok;
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[64 * 1024];
            long length = Math.max(input.length(), 1);
            long written = 0;
            int read;
            while (!muxer.cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                long done = totalFrames * written / length;
                if (listener != null) {
                    main.post(() -> listener.onProgressUpdate(done, totalFrames));
                }
            }
            ok = true;
        } catch (IOException e) {
            ok = false;
        }
        muxer.muxing = false;
        if (muxer.cancelled) {
            output.delete();
        }
        if (listener != null) {
            boolean cancelled = muxer.cancelled;
            boolean succeeded = ok;
            main.post(() -> {
                if (cancelled) {
                    listener.onCancelled();
                } else if (succeeded) {
                    listener.onFinish();
                } else {
                    listener.onError();
                }
            });
        }
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        Muxer muxer = muxers.remove(handle);
        if (muxer != null) {
            muxer.cancelled = true;
        }
    }

    @Resetter
    public static synchronized void reset() {
        muxers.clear();
    }
}
