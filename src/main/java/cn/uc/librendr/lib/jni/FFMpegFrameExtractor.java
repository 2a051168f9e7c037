package cn.uc.librendr.lib.jni;

import android.graphics.Bitmap;

import java.io.IOException;
import java.nio.ByteBuffer;

public class FFMpegFrameExtractor {

    private long mNativeHandle;

    private int mPixelFormat;

    /**
     * These values are passed straight to native code and used by getAlignedWidth.
     */
    public static final int PIXEL_FORMAT_RGBA_8888 = 0;
    public static final int PIXEL_FORMAT_RGB_565 = 1;

    /**
     * Builds and initializes a native extractor for the given source. Any failure throws, so a
     * returned instance always holds a non-zero, initialized handle.
     */
    public static FFMpegFrameExtractor create(String dataSource, int pixelFormat) throws IOException {
        // Only the two PIXEL_FORMAT constants are accepted. The same value is later used for row
        // alignment.
        if (pixelFormat != PIXEL_FORMAT_RGBA_8888 && pixelFormat != PIXEL_FORMAT_RGB_565) {
            throw new IllegalArgumentException("invalid pixel format: " + pixelFormat);
        }
        long handle = nativeCreate(pixelFormat);
        if (handle == 0) {
            throw new RuntimeException("failed to create FFMpegFrameExtractor");
        }
        // Creation and initialization are separate native steps. A failed init throws without
        // calling release on the handle.
        if (!nativeInit(handle, dataSource)) {
            throw new IllegalStateException("failed to initialize native extractor");
        }
        FFMpegFrameExtractor extractor = new FFMpegFrameExtractor(handle);
        // Kept so width alignment in setOutputWidthAndKeepAspectRatio uses the same format the
        // native side was created with.
        extractor.mPixelFormat = pixelFormat;
        return extractor;
    }

    private FFMpegFrameExtractor(long handle) {
        mNativeHandle = handle;
    }

    public void release() {
        nativeRelease(mNativeHandle);
    }

    /**
     * set output video size by specifying output frame width and keep aspect ratio unchanged.
     *
     * @param width
     * @return newly calculated frame height
     */
    public int setOutputWidthAndKeepAspectRatio(int width) {
        if (width % 2 != 0) {
            throw new IllegalArgumentException("Width must be multiple of 2");
        }
        // Worked example: a 1920x1080 source with width 640 gives a ratio of about 0.3333, so the
        // height is 360. The float product is truncated before the even check.
        float widthRatio = (float) width / getVideoWidth();
        int heightToBeSet = (int) (widthRatio * getVideoHeight());
        // Odd heights are bumped up by one, because setOutputResolution rejects odd sizes.
        if (heightToBeSet % 2 != 0) {
            ++heightToBeSet;
        }
        float rotationDegrees = getRotationDegrees();
        rotationDegrees = Math.abs(rotationDegrees);
        // The absolute value makes -90 and -270 count as quarter turns too.
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // output will be rotated, so height actually is width, so align it
            heightToBeSet = getAlignedWidth(mPixelFormat, heightToBeSet);
        }
        // set correct size
        setOutputResolution(width, heightToBeSet);
        return heightToBeSet;
    }

    /**
     * set output video size by specifying output frame height and keep aspect ratio unchanged.
     *
     * @param height
     * @return newly calculated frame width
     */
    public int setOutputHeightAndKeepAspectRatio(int height) {
        if (height % 2 != 0) {
            throw new IllegalArgumentException("Height must be multiple of 2");
        }
        float heightRatio = (float) height / getVideoHeight();
        // As with the width variant, the float product is truncated before being rounded up to
        // even.
        int widthToBeSet = (int) (heightRatio * getVideoWidth());
        if (widthToBeSet % 2 != 0) {
            // frame width must be multiple of 2
            ++widthToBeSet;
        }
        // set correct size
        setOutputResolution(widthToBeSet, height);
        return widthToBeSet;
    }

    /**
     * set extracted frame's resolution
     *
     * @param width
     * @param height
     * @note both width and height must be multiple of 2
     */
    public void setOutputResolution(int width, int height) {
        // The native side relies on even dimensions, and the helper methods round up to satisfy
        // this.
        if (width % 2 != 0 || height % 2 != 0) {
            throw new IllegalArgumentException("Width and height must be multiple of 2");
        }
        nativeSetOutputResolution(mNativeHandle, width, height);
    }

    public int getVideoWidth() {
        return nativeGetVideoWidth(mNativeHandle);
    }

    public int getVideoHeight() {
        return nativeGetVideoHeight(mNativeHandle);
    }

    /**
     * get video duration
     */
    public long getDuration() {
        return nativeGetDuration(mNativeHandle);
    }

    /**
     * get video's rotation degrees
     *
     * @return rotation degrees
     */
    public float getRotationDegrees() {
        return nativeGetRotationDegrees(mNativeHandle);
    }

    /**
     * extract next frame to specified buffer.
     *
     * @param buffer
     * @return true if extracting a frame successfully
     */
    public boolean getFrame(ByteBuffer buffer) {
        // The buffer must be large enough for one frame at the output resolution, using the
        // aligned row width.
        return nativeGetFrame(mNativeHandle, buffer);
    }

    /**
     * seek to wanted timestamp
     *
     * @param timestamp
     * @param seekToKeyFrame  true for seeking to nearest key frame
     */
    public void seek(long timestamp, boolean seekToKeyFrame) {
        nativeSeek(mNativeHandle, timestamp, seekToKeyFrame);
    }

    /**
     * create an empty bitmap (used for frame buffer) with specified width and height
     * we apply extra alignment to fit frame buffer layout which can be also used to
     * create GL texture.
     *
     * @param width
     * @param height
     * @param pixelFormat
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config pixelFormat) {
        // Only these two configs map to the extractor's native pixel formats.
        if (pixelFormat != Bitmap.Config.RGB_565 && pixelFormat != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException("unsupported pixel format: " + pixelFormat);
        }
        boolean isRgb565 = pixelFormat == Bitmap.Config.RGB_565;
        // Only the width is padded, so each row's byte size suits the frame buffer and GL texture
        // layout. The height is passed through as given.
        width = getAlignedWidth(isRgb565 ? PIXEL_FORMAT_RGB_565 : PIXEL_FORMAT_RGBA_8888, width);
        return Bitmap.createBitmap(width, height, pixelFormat);
    }


    /**
     * get frame width padded so that one row takes a multiple of 32 bytes
     *
     * @param pixelFormat
     * @param frameWidth
     */
    public static int getAlignedWidth(int pixelFormat, int frameWidth) {
        if (pixelFormat != PIXEL_FORMAT_RGB_565 && pixelFormat != PIXEL_FORMAT_RGBA_8888) {
            throw new IllegalArgumentException("invalid pixel format: " + pixelFormat);
        }
        // Only two formats pass the check above, so any value other than RGB_565 means 4 bytes per
        // pixel.
        int bytesPerPixel = (pixelFormat == PIXEL_FORMAT_RGB_565) ? 2 : 4;
        int extraSize = 32;
        int swidth = frameWidth * bytesPerPixel;
        // A row that is already a multiple of 32 bytes still gains a full 32 bytes. For example,
        // RGBA width 100 gives 400 bytes, padded to 416, so the result is 104. RGB565 width 64
        // gives 128 bytes, padded to 160, so the result is 80.
        swidth += extraSize - swidth % extraSize;
        frameWidth = swidth / bytesPerPixel;
        return frameWidth;
    }

    private static native boolean nativeInit(long handle, String source);

    private static native long nativeCreate(int pixelFormat);

    private static native int nativeGetVideoWidth(long handle);

    private static native int nativeGetVideoHeight(long handle);

    private static native long nativeGetDuration(long handle);

    private static native float nativeGetRotationDegrees(long handle);

    private static native boolean nativeGetFrame(long handle, ByteBuffer buffer);

    private static native void nativeSeek(long handle, long timeStamp, boolean seekToKeyFrame);

    private static native void nativeSetOutputResolution(long handle, int width, int height);

    private static native void nativeRelease(long handle);
}
