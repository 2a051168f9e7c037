// Stand-in for the native library "rendr" (its frame extractor) under Robolectric, listed in
// robolectric.properties: reads the video's size, rotation and duration from the platform and
// writes the frame at the seek position, scaled to the output size, into the caller's buffer.
package librendr;

import cn.uc.librendr.lib.jni.FFMpegFrameExtractor;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FFMpegFrameExtractor.class)
public class ShadowFFMpegFrameExtractor {

    private static final Map<Long, Extractor> extractors = new HashMap<>();
    private static long lastHandle;

    private static class Extractor {
        int pixelFormat;
        VideoSource source;
        int outWidth;
        int outHeight;
        long positionMs;
        boolean keyFrame;
    }

    private static synchronized Extractor get(long handle) {
        return extractors.get(handle);
    }

    @Implementation
    protected static synchronized long nativeCreate(int pixelFormat) {
        Extractor extractor = new Extractor();
        extractor.pixelFormat = pixelFormat;
        extractors.put(++lastHandle, extractor);
        return lastHandle;
    }

    @Implementation
    protected static boolean nativeInit(long handle, String source) {
        Extractor extractor = get(handle);
        if (extractor == null) {
            return false;
        }
        extractor.source = VideoSource.open(source);
        if (extractor.source == null) {
            return false;
        }
        extractor.outWidth = extractor.source.width;
        extractor.outHeight = extractor.source.height;
        return true;
    }

    @Implementation
    protected static int nativeGetVideoWidth(long handle) {
        Extractor extractor = get(handle);
        return extractor == null || extractor.source == null ? 0 : extractor.source.width;
    }

    @Implementation
    protected static int nativeGetVideoHeight(long handle) {
        Extractor extractor = get(handle);
        return extractor == null || extractor.source == null ? 0 : extractor.source.height;
    }

    @Implementation
    protected static long nativeGetDuration(long handle) {
        Extractor extractor = get(handle);
        return extractor == null || extractor.source == null ? 0 : extractor.source.durationMs;
    }

    @Implementation
    protected static float nativeGetRotationDegrees(long handle) {
        Extractor extractor = get(handle);
        return extractor == null || extractor.source == null ? 0 : extractor.source.rotation;
    }

    @Implementation
    protected static void nativeSetOutputResolution(long handle, int width, int height) {
        Extractor extractor = get(handle);
        if (extractor != null) {
            extractor.outWidth = width;
            extractor.outHeight = height;
        }
    }

    @Implementation
    protected static void nativeSeek(long handle, long timeStamp, boolean seekToKeyFrame) {
        Extractor extractor = get(handle);
        if (extractor != null) {
            extractor.positionMs = Math.max(timeStamp, 0);
            extractor.keyFrame = seekToKeyFrame;
        }
    }

    /**
     * False when the position is past the end or the buffer can't hold a frame.
     */
    @Implementation
    protected static boolean nativeGetFrame(long handle, ByteBuffer buffer) {
        Extractor extractor = get(handle);
        if (extractor == null || extractor.source == null || extractor.positionMs > extractor.source.durationMs) {
            return false;
        }
        boolean rgb565 = extractor.pixelFormat == FFMpegFrameExtractor.PIXEL_FORMAT_RGB_565;
        if (buffer.capacity() < extractor.outWidth * extractor.outHeight * (rgb565 ? 2 : 4)) {
            return false;
        }
        extractor.source.writeFrame(extractor.positionMs, extractor.keyFrame,
                extractor.outWidth, extractor.outHeight, rgb565, buffer);
        return true;
    }

    @Implementation
    protected static synchronized void nativeRelease(long handle) {
        Extractor extractor = extractors.remove(handle);
        if (extractor != null && extractor.source != null) {
            extractor.source.release();
        }
    }

    @Resetter
    public static synchronized void reset() {
        extractors.clear();
    }
}
