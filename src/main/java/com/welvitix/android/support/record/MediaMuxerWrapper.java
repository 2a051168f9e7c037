/*
 * Writes encoded video and audio into one MPEG-4 file through MediaMuxer and coordinates the
 * threads that feed it. The caller registers tracks with addVideoTrack and addAudioTrack, which
 * set totalTracks, and then calls start() to start those tracks. Writers add their formats with
 * addTrack and call tryStart, and the muxer starts only once addedTracks reaches totalTracks.
 * writeSample holds callers until the muxer has started. Each track reports its end through
 * onTrackStopped, and the last report stops and releases the muxer and resets the counters.
 */
package com.welvitix.android.support.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.welvitix.android.support.record.audio.AudioRecorder;
import com.welvitix.android.support.record.video.EncoderListener;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.IOException;
import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MediaMuxerWrapper implements Recorder {

    private MediaMuxer muxer;

    private int addedTracks;

    private int stoppedTracks = 0;

    private int totalTracks = 0;

    private boolean started;

    private Object startLock = new Object();

    EncoderListener videoTrack;

    AudioRecorder audioTrack;

    /**
     * If MediaMuxer creation throws, the exception is only printed and muxer stays null;
     * ScreenRecorderService checks getMuxer() for null and drops the start.
     */
    public MediaMuxerWrapper(String output) {
        try {
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            started = false;
        }
    }

    public MediaMuxer getMuxer() {
        return muxer;
    }

    /**
     * A null track is ignored, so totalTracks counts only registered tracks. Registration must
     * come before any tryStart, which waits for addedTracks to reach this count.
     */
    public void addVideoTrack(EncoderListener videoTrack) {
        if (videoTrack == null) {
            return;
        }
        this.videoTrack = videoTrack;
        totalTracks++;
    }

    public void addAudioTrack(AudioRecorder audioTrack) {
        if (audioTrack == null) {
            return;
        }
        this.audioTrack = audioTrack;
        totalTracks++;
    }


    @Override
    public void start() {

        if (videoTrack != null) {
            videoTrack.start();
        }

        if (audioTrack != null) {
            audioTrack.start();
        }
        EasyFragmentLogger.debug("mTotalTracks = %d", totalTracks);
    }


    @Override
    public void stop() {
        if (audioTrack != null) {
            audioTrack.stop();
        }

        if (videoTrack != null) {
            videoTrack.stop();
        }
    }

    @Override
    public void pause() {
        if (videoTrack != null) {
            videoTrack.pause();
        }
        if (audioTrack != null) {
            audioTrack.pause();
        }
    }

    @Override
    public void resume() {
        if (videoTrack != null) {
            videoTrack.resume();
        }
        if (audioTrack != null) {
            audioTrack.resume();
        }
    }

    /**
     * New tracks are rejected once the muxer has started, because MediaMuxer takes tracks only
     * before start. The returned index is what writeSample expects.
     */
    public int addTrack(final MediaFormat format) {
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        final int trackIx;
        // The encoders add their tracks from their own threads, so adding and counting are locked.
        synchronized (startLock) {
            trackIx = muxer.addTrack(format);
            addedTracks++;
        }
        EasyFragmentLogger.info("addTrack:trackIx=" + trackIx + ",at " + System.currentTimeMillis() + ",format=" + format);
        return trackIx;
    }

    public boolean tryStart() {
        // With video and audio totalTracks is 2, so the first encoder's call returns false and the
        // second starts the muxer; the lock lets only one of two callers start it.
        synchronized (startLock) {
            if (!started && addedTracks == totalTracks) {
                muxer.start();
                started = true;
                startLock.notifyAll();
                EasyFragmentLogger.info("start recording,mNumTracksAdded = %d at %d", addedTracks, System.currentTimeMillis());
            }
        }
        return started;
    }

    /**
     * Stopped tracks are counted under the lock. With totalTracks 2, the second call stops and
     * releases the muxer, nulls it and zeroes all counters.
     */
    public void onTrackStopped() {
        final boolean allStopped;
        synchronized (startLock) {
            allStopped = ++stoppedTracks == totalTracks;
        }
        if (allStopped) {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
                muxer = null;
            }

            started = false;
            totalTracks = 0;
            addedTracks = 0;
            stoppedTracks = 0;
            EasyFragmentLogger.info("stop--");
        }
    }

    /**
     * write encoded data to muxer
     */
    public synchronized void writeSample(final int trackIndex, @NonNull final ByteBuffer byteBuf,
                                         @NonNull final MediaCodec.BufferInfo bufferInfo) {

        EasyFragmentLogger.debug("FLAG TEST---trackIndex = %d,flags = %d,mIsStarted = %b", trackIndex, bufferInfo.flags, started);

        // A writer that arrives before tryStart has started the muxer waits on startLock until
        // tryStart calls notifyAll. Checking started again under the lock avoids waiting after the
        // notify has already happened. If the wait is interrupted, started can still be false, and
        // the sample is then dropped.
        if (!started) {

            synchronized (startLock) {
                if (!started)
                    try {
                        startLock.wait();
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    }
            }
        }
        if (started) {
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }
}
