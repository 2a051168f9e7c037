/*
 * Captures microphone PCM and encodes it to AAC for a shared MediaMuxerWrapper. The constructor
 * builds a 44.1 kHz mono 16-bit AudioRecord and a started AAC-LC MediaCodec, and records any setup
 * failure in an error code that isReady checks. start begins capture and spawns a thread. That
 * thread loops: it feeds one microphone read into the codec, then polls the codec's output. The
 * first format change registers a track with the muxer, and later encoded samples are written to
 * it unless the encoder is paused. stop signals and joins that thread before releasing the
 * recorder, the codec and the muxer track.
 */
package com.welvitix.android.support.record.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.welvitix.android.support.record.MediaMuxerWrapper;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AudioEncoder implements AudioRecorder {

    private AudioRecord audioRecord;
    private MediaCodec encoder;
    private static String aacMimeType = "audio/mp4a-latm";
    private static int channelCount = 1; // 单声道
    // 默认的流媒体音频压缩库的比特率
    private static int aacBitrate = 256000;
    private MediaCodec.BufferInfo bufferInfo;
    private MediaMuxerWrapper muxer;
    /**
     * This flag is shared between the caller thread, which sets it in stop, and the drain thread,
     * which reads it on each loop pass.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Stays -1 until the codec reports its output format and the muxer assigns a track.
     */
    private int trackIndex = -1;
    private boolean muted = false;
    private boolean formatReceived = false;
    private int bufferSize;
    private long startTimeNanos;
    /**
     * 0 means ready, -1 means the codec could not be created, and -2 means AudioRecord failed to
     * initialize.
     */
    private int errorCode = 0;
    private long lastPresentationTimeUs = 0;
    private Thread drainThread;

    public AudioEncoder(MediaMuxerWrapper muxer) {
        bufferInfo = new MediaCodec.BufferInfo();
        this.muxer = muxer;
        init();
    }

    private void init() {
        initAudioRecord();
        initEncoder();
    }
    private void initAudioRecord() {
        // The buffer is twice the platform minimum for 44.1 kHz mono 16-bit PCM.
        bufferSize = AudioRecord.getMinBufferSize(44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            EasyFragmentLogger.error("Invalid parameter !");
        }
        // 单位是byte
        EasyFragmentLogger.debug("getMinBufferSize = " + bufferSize + " bytes !");
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // A failed init does not throw; the object is still built, and callers must check isReady.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            EasyFragmentLogger.error("AudioRecord initialize fail !");
            errorCode = -2;
        }
    }

    /**
     * The codec is configured for AAC-LC at 44100 Hz, one channel and 256000 bps, and it is
     * started at construction, before start is called.
     */
    private void initEncoder() {
        MediaFormat audioFormat = MediaFormat.createAudioFormat(aacMimeType, 44100, channelCount);
        // 设置比特率
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, aacBitrate);
        EasyFragmentLogger.debug("format: " + audioFormat);
        try {
            encoder = MediaCodec.createEncoderByType(aacMimeType);
            encoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -1;
        }
    }

    @Override
    public void start() {
        // Zero point for presentation timestamps, which are wall-clock offsets from this moment.
        startTimeNanos = System.nanoTime();
        audioRecord.startRecording();
        stopped.set(false);
        drainThread = new Thread() {
            @Override
            public void run() {
                drainEncoder();
            }
        };
        drainThread.start();
    }

    /**
     * Waits for the drain thread to leave its loop, then releases resources on the caller thread.
     */
    @Override
    public void stop() {
        // The flag is set before the interrupt, so the loop sees it on its next check and exits.
        // release2 runs only after join, so the codec is not released while the thread uses it.
        stopped.set(true);
        if (drainThread != null) {
            // A drain thread waiting for the muxer to start is woken, so the join cannot hang.
            drainThread.interrupt();
            try {
                drainThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            drainThread = null;
        }
        EasyFragmentLogger.debug("stopRecording");
        release2();
    }

    @Override
    public void pause() {
        this.muted = true;
    }

    @Override
    public void resume() {
        this.muted = false;
    }

    private void drainEncoder() {
        // Each pass queues one input chunk, then polls output with a zero timeout. An empty output
        // sleeps 10 ms, and any other negative status is ignored. An interrupted sleep is
        // swallowed, and the loop re-checks the stopped flag.
        while (!stopped.get()) {
            feedEncoder(false);
            int eobIndex = encoder.dequeueOutputBuffer(bufferInfo, 000);
            switch (eobIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    handleFormatChanged();
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    break;
                default:
                    if (eobIndex >= 0) {
                        // While muted, output is still drained and released but not written.
                        // Timestamps keep following the wall clock, so samples after resume carry
                        // the paused time.
                        if (!muted) {
                            writeOutputBuffer(eobIndex);
                        }
                        encoder.releaseOutputBuffer(eobIndex, false);
                    }
                    break;
            }
        }
    }


    /**
     * Only one format change is accepted; a second throws, which ends the drain thread.
     */
    private void handleFormatChanged() {
        if (formatReceived) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        EasyFragmentLogger.debug("output format changed.\n new format: %s ", newFormat.toString());
        trackIndex = muxer.addTrack(newFormat);
        muxer.tryStart();
        formatReceived = true;
        EasyFragmentLogger.debug("started media muxer, videoIndex = %d", trackIndex);
    }


    private void feedEncoder(boolean endOfStream) {
        ByteBuffer[] inputBuffers;
        try {
            inputBuffers = encoder.getInputBuffers();
            // A timeout of -1 blocks until the codec frees an input buffer.
            int index = encoder.dequeueInputBuffer(-1); // 先进先出队列， 得到下一个帧数据的索引
            if (index >= 0) {
                ByteBuffer inputBuffer = inputBuffers[index]; // 得到当前索引的一个buffer
                // 清空buffer
                inputBuffer.clear();
                // 读取输入设置数据
                int length = audioRecord.read(inputBuffer, 1024);
                // A negative read result is turned into an empty input, which is still queued with
                // a timestamp.
                if (length < 0) {
                    EasyFragmentLogger.error("Audio read error");
                    length = 0;
                }
                long pts = getPresentationTimeUs();
                EasyFragmentLogger.debug("queueing " + length + " audio bytes with pts " + pts);
                // The drain loop passes false, so the end-of-stream branch does not run from it.
                if (endOfStream) {
                    EasyFragmentLogger.debug("EOS received in sendAudioToEncoder");
                    encoder.queueInputBuffer(index, 0, length, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                } else {
                    //压入可用的编码输入流等待编码
                    encoder.queueInputBuffer(index, 0, length, pts, 0);
                }
            }
        } catch (Throwable t) {
            // Any failure while feeding is logged only, and the drain loop keeps running.
            EasyFragmentLogger.logThrowable(t);
        }
    }

    private void writeOutputBuffer(int index) {
        ByteBuffer buffer = encoder.getOutputBuffer(index);
        // Codec-config data is dropped here, because the muxer gets that setup from the output
        // format passed to addTrack.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            EasyFragmentLogger.debug( "ignoring BUFFER_FLAG_CODEC_CONFIG");
            bufferInfo.size = 0;
        }

        if (bufferInfo.size == 0) {
            EasyFragmentLogger.debug("info.size == 0, drop it.");
            buffer = null;
        } else {
            EasyFragmentLogger.debug("got buffer, info: size= %d, presentationTimeUs= %d, offset = %d", bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.offset);
        }

        if (buffer != null) {
            // Limits the buffer to the valid bytes that bufferInfo describes before the muxer
            // reads it.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSample(trackIndex, buffer, bufferInfo);
            lastPresentationTimeUs = bufferInfo.presentationTimeUs;
            EasyFragmentLogger.debug( "sent %d bytes to muxer...", bufferInfo.size);
        }
    }

    /**
     * Stops and releases capture before the codec, then tells the muxer this track ended.
     * formatReceived is reset so a later format change is accepted.
     */
    private void release2() {
        formatReceived = false;
        EasyFragmentLogger.debug(" release() ");
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        muxer.onTrackStopped();
        lastPresentationTimeUs = 0;
    }

    /**
     * Converts elapsed nanoseconds to microseconds; for example, 2,500,000,000 ns gives 2,500,000
     * µs.
     */
    public long getPresentationTimeUs() {
        return (System.nanoTime() - startTimeNanos) / 1000;
    }

    public boolean isReady() {
        return errorCode == 0;
    }
}
