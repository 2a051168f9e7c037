// Part of the stand-in for the native library "rendr": what the platform's MediaMetadataRetriever
// tells of a video file (size, rotation, duration, frames), which the renderer, frame extractor
// and muxer stand-ins read in place of decoding.
package librendr;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class VideoSource {

    final String path;
    final int width;
    final int height;
    final int rotation;
    final long durationMs;
    private final MediaMetadataRetriever retriever;

    private VideoSource(String path, MediaMetadataRetriever retriever) {
        this.path = path;
        this.retriever = retriever;
        width = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        height = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        rotation = number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        durationMs = number(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * Null when the file can't be read or isn't a video with a size and a duration.
     */
    static VideoSource open(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            return null;
        }
        VideoSource source = new VideoSource(path, retriever);
        if (source.width <= 0 || source.height <= 0 || source.durationMs <= 0) {
            source.release();
            return null;
        }
        return source;
    }

    private int number(int key) {
        String value = retriever.extractMetadata(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Writes the frame at the time, scaled to width x height, into the buffer from position 0, as
     * RGB 565 (2 bytes a pixel) or RGBA 8888 (4). A time the platform has no frame for gives a
     * plain grey frame.
     */
    void writeFrame(long timeMs, boolean keyFrame, int width, int height, boolean rgb565, ByteBuffer out) {
        Bitmap frame = retriever.getFrameAtTime(Math.max(timeMs, 0) * 1000,
                keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
        ByteBuffer buffer = out.duplicate().order(ByteOrder.nativeOrder());
        buffer.position(0);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = frame == null ? 0xFF808080
                        : frame.getPixel(x * frame.getWidth() / width, y * frame.getHeight() / height);
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                if (rgb565) {
                    buffer.putShort((short) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3)));
                } else {
                    buffer.put((byte) r).put((byte) g).put((byte) b).put((byte) 0xFF);
                }
            }
        }
    }

    void release() {
        try {
            retriever.release();
        } catch (Exception ignored) {
            // nothing held
        }
    }
}
