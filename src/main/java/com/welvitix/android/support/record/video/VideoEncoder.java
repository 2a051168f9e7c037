/*
 * Encodes the screen into one track of a shared MediaMuxerWrapper. start builds a surface-input
 * MediaCodec encoder from the RecordConfig passed earlier to setConfig, points a mirroring virtual
 * display at its input surface and launches a thread that drains encoded buffers. That thread adds
 * the track to the muxer on the first output format change and then writes each sample, stamped
 * with the time elapsed since start, unless paused. stop signals end of stream, ends and joins the
 * thread, releases the display and codec, and reports the track stopped to the muxer.
 */
package com.welvitix.android.support.record.video;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.support.record.MediaMuxerWrapper;
import com.welvitix.android.support.record.RecordConfig;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class VideoEncoder implements EncoderListener {

    private MediaCodec encoder;
    private Surface inputSurface;
    private RecordConfig config;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaMuxerWrapper muxer;
    /**
     * stop sets this flag and the drain thread polls it; the atomic makes the write visible across
     * threads.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private Thread drainThread;
    /**
     * Reused for every dequeue and used only by the drain thread.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * True once this encoder has added its track and called tryStart; an output buffer arriving
     * before that throws.
     */
    private boolean muxerStarted = false;
    private int videoTrackIndex = -1;
    /**
     * Pausing only skips writing; the encoder keeps producing frames and their buffers are still
     * released.
     */
    private boolean paused = false;
    private long lastPresentationTimeUs = 0;
    /**
     * Base for sample timestamps, taken in start before the encoder exists.
     */
    private long startTimeNanos;

    public VideoEncoder( MediaProjection mediaProjection, MediaMuxerWrapper muxer) {
        this.mediaProjection = mediaProjection;
        this.muxer = muxer;
    }

    @Override
    public void setConfig(RecordConfig config) {
        this.config = config;
    }

    @Override
    public void start() {
        // setConfig must have been called first because setupEncoder reads config, and the encoder
        // must exist before the virtual display because the display renders into the encoder's
        // input surface.
        startTimeNanos = System .nanoTime();
        setupEncoder();
        setupVirtualDisplay();
        // The flag is cleared before the thread starts, so a stop from an earlier run does not end
        // the new drain loop at once.
        stopRequested.set(false);
        drainThread = new Thread() {
            @Override
            public void run() {
                drainEncoder();
            }
        };
        drainThread.start();
    }

    /**
     * Signals end of stream, waits for the drain loop on its own thread to finish, and then
     * releases the codec.
     */
    @Override
    public void stop() {
        stopRequested.set(true);
        // signalEndOfInputStream applies to encoders fed from an input surface, which setupEncoder
        // creates.
        encoder.signalEndOfInputStream();
        boolean interrupted = false;
        if (drainThread != null) {
            // A drain thread waiting for the muxer to start is woken, so the join cannot hang.
            drainThread.interrupt();
        }
        // join is retried after each interrupt of the calling thread until the drain thread has
        // died.
        while (drainThread != null && drainThread.isAlive()) {
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // Restores the interrupt swallowed while waiting, so the caller still sees it.
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        releaseResources();
    }

    @Override
    public void pause() {
        paused = true;

    }

    @Override
    public void resume() {
        paused = false;
    }

    private void setupEncoder() {
        // createVideoFormat takes width before height, so config.height becomes the encoded width
        // and config.width its height; setupVirtualDisplay swaps them the same way, so the display
        // and the encoder agree. The bit rate is maxSide × 1024 bits per second; e.g. 1280 gives
        // 1,310,720.
        MediaFormat videoFormat = MediaFormat.createVideoFormat(config.mimeType, config.height, config.width);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.maxSide * 1024);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.frameRate);
        // COLOR_FormatSurface means frames come from the input surface instead of queued input
        // buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.iFrameInterval);
        EasyFragmentLogger.debug("format: " + videoFormat.toString());
        try {
            encoder = MediaCodec.createEncoderByType(config.mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.configure(videoFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface is allowed only between configure and start, which fixes this order.
        inputSurface = encoder.createInputSurface();
        encoder.start();
    }

    private void setupVirtualDisplay() {
        if (mediaProjection != null) {
            int width = config.height;
            int height = config.width;
            int density = AppContextProvider.getContext().getResources().getDisplayMetrics().densityDpi;
            virtualDisplay = mediaProjection.createVirtualDisplay("record_screen",
                    width, height, density,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    inputSurface, null, null);
        }
    }

    private void drainEncoder() {
        while (!stopRequested.get()) {
            // A timeout of 0 makes dequeue return at once; when nothing is ready the loop sleeps
            // 10 ms, an interrupt only cuts that sleep short, and the loop still ends through
            // stopRequested. Other negative codes are ignored.
            int index = encoder.dequeueOutputBuffer(bufferInfo, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onOutputFormatChanged();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // wait 10ms
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            } else if (index >= 0) {
                // Encoded data arriving before the first format change has no track to go into, so
                // it is treated as an error.
                if (!muxerStarted) {
                    throw new IllegalStateException(
                            "MediaMuxer dose not call addTrack(format) ");
                }
                EasyFragmentLogger.debug("BUFFER_FLAG_KEY_FRAME = %d,info.flags = %d",MediaCodec.BUFFER_FLAG_KEY_FRAME,bufferInfo.flags);

                if (!paused) {
                    writeOutputBuffer(index);
                }
                // Every dequeued buffer goes back to the codec whether or not it was written,
                // otherwise the codec would run out of output buffers.
                encoder.releaseOutputBuffer(index, false);
            }
        }
    }

    private void writeOutputBuffer(int index) {
        ByteBuffer encodedData = encoder.getOutputBuffer(index);
        // codec config data is not written as a sample
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }
        // A size of zero, from config data or an empty buffer, means nothing is written.
        if (bufferInfo.size == 0) {
            encodedData = null;
        } else {
            EasyFragmentLogger.debug("FLAG TEST---got buffer,  flags = %d", bufferInfo.flags);
        }

        // position and limit narrow the buffer to this sample's bytes before it goes to the muxer.
        if (encodedData != null) {
            ((Buffer) encodedData).position(bufferInfo.offset);
            ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);
            // The codec's timestamp is replaced by wall time since start, and paused spans are not
            // subtracted, so timestamps after a resume jump by the length of the pause; e.g. 2.5 s
            // after start gives 2,500,000 µs.
            bufferInfo.presentationTimeUs = getPresentationTimeUs();
            muxer.writeSample(videoTrackIndex, encodedData, bufferInfo);
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        }
    }

    private void onOutputFormatChanged() {
        // Only one format change is accepted per run; releaseResources clears muxerStarted again.
        if (muxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        EasyFragmentLogger.debug("output format changed.\n new format: %s ",
                newFormat.toString());
        videoTrackIndex = muxer.addTrack(newFormat);
        muxer.tryStart();
        muxerStarted = true;
        EasyFragmentLogger.debug("started media muxer, videoIndex = %d",videoTrackIndex);
    }


    private void releaseResources() {
        // Resets per-run state, so a later start accepts a new format change.
        muxerStarted = false;
        EasyFragmentLogger.debug(" release----");
        // The virtual display is released first, so it stops rendering into the input surface
        // before the codec is stopped and released.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        // Tells the shared muxer that this track has finished, once the codec is gone.
        muxer.onTrackStopped();
        lastPresentationTimeUs = 0;
    }


    public long getPresentationTimeUs() {
        return (System.nanoTime() - startTimeNanos) / 1000;
    }

}
