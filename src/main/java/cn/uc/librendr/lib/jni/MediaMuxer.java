package cn.uc.librendr.lib.jni;

import java.io.IOException;
import java.util.List;

/**
 * media muxer
 */
public class MediaMuxer {

    private long mNativeHandle;

    private MediaMuxer(long handle) {
        mNativeHandle = handle;
    }

    /**
     * The output path is set before the instance exists. A zero handle throws, so the constructor
     * never sees 0.
     */
    public static MediaMuxer create(String path) {
        long handle = nativeCreate();
        if (handle == 0) {
            throw new RuntimeException("failed to create MediaMuxer");
        }
        nativeSetOutputFile(handle, path);
        return new MediaMuxer(handle);
    }

    /**
     * The native init returns nothing, so this method itself never raises the declared
     * IOException.
     */
    public void init() throws IOException{
        nativeInit(mNativeHandle);
    }

    public boolean start() {
        return nativeStart(mNativeHandle);
    }

    public void cancel() {
        nativeCancel(mNativeHandle);
    }

    public void setOutputResolution(int width, int height) {
        nativeSetOutputResolution(mNativeHandle, width, height);
    }

    public void setBitRate(int rate) {
        nativeSetBitRate(mNativeHandle, rate);
    }

    public void release() {
        nativeRelease(mNativeHandle);
        // The handle is zeroed so later calls pass 0 instead of a freed pointer.
        mNativeHandle = 0;
    }

    /**
     * describe a video clip item
     */
    public static class VideoClipDesc {
        /**
         * clip's start time in milliseconds
         */
        public long startMsec;
        /**
         * clip's output duration in milliseconds
         */
        public long duration;
        /**
         * should enable this flag if this video clip item needs time scaling
         */
        public boolean scaleDuration;
        /**
         * filter's ID to be applied to video clip
         */
        public int filterSetId;

        /**
         * By default the clip is time-scaled to the given output duration.
         */
        public VideoClipDesc(long startTimeInMs, long durationInMs, FilterSetId filterSetId) {
            this(startTimeInMs, durationInMs, filterSetId, true);
        }
        public VideoClipDesc(long startTimeInMs, long outputDurationInMs, FilterSetId filterSetId, boolean scaleDuration) {
            this.startMsec = startTimeInMs;
            this.duration = outputDurationInMs;
            // The ordinal is stored because native code reads this int field. It equals
            // FilterSetId.getId().
            this.filterSetId = filterSetId.ordinal();
            this.scaleDuration = scaleDuration;
        }
    }

    /**
     * a 'srcFile' which means the whole video clip sequence is for this video source,
     * and the video clip sequence
     */
    public static class VideoClipSource {
        public String srcFile;
        public VideoClipDesc[] videoClipArray;

        public VideoClipSource(String file, List<VideoClipDesc> clipList) {
            // Null or empty paths are rejected here. A null clipList throws NullPointerException
            // on size().
            if (file == null || file.length() == 0) {
                throw new IllegalArgumentException("srcFile is empty");
            }
            this.srcFile = file;
            // The list is copied into an exact-size array, so later changes to the list are not
            // seen.
            videoClipArray = new VideoClipDesc[clipList.size()];
            clipList.toArray(videoClipArray);
        }
    }

    /**
     * add a video clip sequence to compose the output video
     */
    public void addVideoClipSource(VideoClipSource videoSource) {
        // The source object is handed to native code, which reads its public fields.
        nativeAddVideoClipSource(mNativeHandle, videoSource);
    }

    /**
     * set the sound track video to be muxed into the final output, or be replacing existing source
     * @param videoFile  sound track video
     * @param replace  whether to replace existing sound track
     */
    public void setAudioSource(String videoFile, boolean replace) {
        nativeSetAudioSource(mNativeHandle, videoFile, replace);
    }

    /**
     * set opening video
     */
    public void setOpeningVideoSource(String videoFile) {
        nativeSetOpeningVideoSource(mNativeHandle, videoFile);
    }

    public interface MuxingProgressUpdateListener {
        void onProgressUpdate(long finishedFrameCount, long totalFrameCount);
        void onFinish();
        void onCancelled();

        void onError();
    }
    public void setMuxingProgressUpdateListener(MuxingProgressUpdateListener listener) {
        // The listener is handed to native code, which calls its methods.
        nativeSetMuxingProgressUpdateListener(mNativeHandle, listener);
    }

    /**
     * This reports native muxing state. The method name differs from the native call name.
     */
    public boolean isMerging() {
        return nativeIsMuxing(mNativeHandle);
    }

    /**
     * the encode method
     */
    public enum EncodeMethod {
        /**
         * Native code receives the ordinal, so reordering these constants changes the encoding
         * mode.
         */
        ULTRA_FAST,
        VERY_FAST,
    }
    public void setEncodeMethod(EncodeMethod method) {
        nativeSetEncodeMethod(mNativeHandle, method.ordinal());
    }

    /**
     * enable / disable zero latency
     */
    public void setEnableZeroLatency(boolean enableZeroLatency) {
        nativeSetEnableZeroLatency(mNativeHandle, enableZeroLatency);
    }

    private static native long nativeCreate();

    private static native void nativeSetOutputFile(long handle, String path);

    /**
     * initialize merger
     */
    private static native void nativeInit(long handle);
    private static native void nativeRelease(long handle);
    private static native boolean nativeStart(long handle);
    private static native void nativeCancel(long handle);

    private static native void nativeSetAudioSource(long handle, String videoFile, boolean replace);
    private static native void nativeSetOpeningVideoSource(long handle, String videoFile);

    private static native void nativeSetOutputResolution(long handle, int width, int height);
    private static native void nativeSetBitRate(long handle, int rate);

    private static native void nativeAddVideoClipSource(long handle, VideoClipSource videoClipSource);
    private static native void nativeSetMuxingProgressUpdateListener(long handle, MuxingProgressUpdateListener listener);
    private static native boolean nativeIsMuxing(long handle);
    private static native void nativeSetEncodeMethod(long handle, int ordinal);
    private static native void nativeSetEnableZeroLatency(long handle, boolean res);
}
