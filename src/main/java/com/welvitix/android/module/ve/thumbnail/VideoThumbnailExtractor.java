/*
 * Decodes a video into evenly spaced, scaled-down RGB_565 thumbnails and hands them to a listener
 * page by page. A constructor opens the file through FFMpegFrameExtractor and fixes the frame
 * size, buffer and duration. fetchThumbnails then sizes the sampling from the duration, setting
 * frameIntervalMs and frameCount, and queues one Single per page of up to 30 frames. Page decodes
 * share one extractor and direct buffer under the object's lock, and cancel makes the remaining
 * frames release the decoder and come back empty.
 */
package com.welvitix.android.module.ve.thumbnail;

import android.graphics.Bitmap;

import cn.uc.librendr.lib.jni.FFMpegFrameExtractor;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.Optional;
import com.welvitix.android.lib.util.ResultListConverter;
import com.welvitix.android.lib.util.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class VideoThumbnailExtractor {
    /**
     * BATCH_SIZE is the number of frames per page. BATCH_THRESHOLD caps the total, so at most 34
     * pages are fetched, the last holding 10 frames.
     */
    private static final int BATCH_SIZE = 30;
    private static final int BATCH_THRESHOLD = 1000;

    private OnThumbnailsFetchedListener callback;

    private boolean cancelled;
    private boolean decoding = false;
    private long durationMs;
    // 采样的媒体裸流帧的平均间隔时间(ms)
    private long frameIntervalMs;
    // 采样帧的数量
    private int frameCount;
    // 帧宽度
    private int frameWidth;
    // 帧高度
    private int frameHeight;
    // 用于解码媒体的裸流
    private ByteBuffer frameBuffer;
    /**
     * extractor is null when the path did not exist at open time, and again after release or
     * cancel; each decode path checks it first.
     */
    private FFMpegFrameExtractor extractor;
    private boolean seekAccurately;

    public VideoThumbnailExtractor(String videoPath) throws IOException {
        open(videoPath);
    }

    public VideoThumbnailExtractor(String videoPath, int frameWidth) throws IOException {
        openWithWidth(videoPath, frameWidth);
    }

    /**
     * Releases any earlier decoder, then opens the file; if the path does not exist, nothing is
     * set and no frames come out. The width is a third of the screen, aligned by the extractor,
     * and the height follows the aspect ratio. The buffer holds two bytes per pixel for RGB_565,
     * e.g. 240 × 135 needs 64,800 bytes.
     */
    private void open(String videoPath) throws IOException {
        releaseExtractor();
        if (AssetReader.exists(videoPath)) {
            extractor = FFMpegFrameExtractor.create(videoPath, 1);
            frameWidth = getTargetWidth();
            frameHeight = extractor.setOutputWidthAndKeepAspectRatio(frameWidth);
            frameBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight * 2);
            durationMs = extractor.getDuration();
            seekAccurately = isShortVideo();
        }
    }

    private void openWithWidth(String videoPath, int frameWidth) throws IOException {
        releaseExtractor();
        if (AssetReader.exists(videoPath)) {
            extractor = FFMpegFrameExtractor.create(videoPath, 1);
            this.frameWidth = alignedWidthFor(frameWidth);
            this.frameHeight = extractor.setOutputWidthAndKeepAspectRatio(this.frameWidth);
            this.frameBuffer = ByteBuffer.allocateDirect(this.frameWidth * this.frameHeight * 2);
            this.durationMs = extractor.getDuration();
            this.seekAccurately = isShortVideo();
        }
    }

    private void releaseExtractor() {
        if (null != extractor) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Shares the lock of the per-frame decode block. With no decode under way it releases the
     * decoder at once; a page still running sees the flag on its next frame.
     */
    public synchronized void cancel() {
        this.cancelled = true;
        if (!this.decoding) {
            release();
        }
    }

    public void release() {
        if (null != extractor) {
            extractor.release();
            extractor = null;
        }
    }

    /**
     * Pages decode one after another on a single background thread, as they share one decoder and
     * buffer, and each reports to the callback on delivery.
     */
    public void fetchThumbnails() {
        // computePageCount must run first. It sets frameCount and, through getFrameCount,
        // frameIntervalMs, and fetchPage reads both for batch sizes and seek times.
        int thumbnailPage = computePageCount();
        EasyFragmentLogger.log("thumbnailPage = %d", thumbnailPage);
        for (int i = 1; i <= thumbnailPage; ++i) {
            Single<List<Optional<Bitmap>>> source = fetchPage(i);
            if (null != source) {
                source.subscribeOn(io.reactivex.schedulers.Schedulers.single())
                      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                      .subscribe(results -> {
                          if (!ListUtils.isListEmpty(results)) {
                              // Runs on the main thread and reads callback at delivery time, so a
                              // listener set after fetchThumbnails but before a page arrives still
                              // receives it.
                              List<Bitmap> frames = new ResultListConverter<Bitmap>().convertList(results);
                              if (!ListUtils.isListEmpty(frames)) {
                                  if (ListUtils.isListNotEmpty(frames)) {
                                      if (null != callback) {
                                          callback.onThumbnailsFetched(frames);
                                      }
                                  }
                              }
                          }
                      }, EasyFragmentLogger::logThrowable);
            }
        }
    }

    /**
     * Divides durationMs by the interval, rounds up and caps the result at 1000. For example,
     * 40000 ms has 3 segments and an interval of (40000 / 3) / 3 = 4444, giving ceil(40000 / 4444)
     * = 10 frames; a zero duration gives 0.
     */
    public int getFrameCount() {
        int frameInterval = computeFrameInterval();
        return Math.min(new BigDecimal(durationMs).divide(new BigDecimal(frameInterval), BigDecimal.ROUND_UP)
                                                  .intValue(), BATCH_THRESHOLD);
    }

    public void setCallback(OnThumbnailsFetchedListener callback) {
        this.callback = callback;
    }

    private int computeFrameInterval() {
        // Returning early leaves frameIntervalMs untouched and avoids dividing by the zero segment
        // count below.
        if (0 == durationMs) {
            EasyFragmentLogger.log("duration = %d", durationMs);
            return 1;
        }
        int segCount = computeSegmentCount();
        // Samples three frames per segment: a 15000 ms video has one segment and an interval of
        // 5000, so frames fall at 0, 5000 and 10000. The returned value is floored at 1.
        frameIntervalMs = (durationMs / segCount) / 3;
        return Math.max((int) frameIntervalMs, 1);
    }

    private int computeSegmentCount() {
        return new BigDecimal(durationMs).divide(new BigDecimal(15000),
                                                  0,
                                                  BigDecimal.ROUND_CEILING)
                                         .intValue(); // 获取视频的分段数
    }

    public int getTargetWidth() {
        return alignedWidthFor(ScreenUtil.getScreenWidth() / 3);
    }

    private int alignedWidthFor(int targetWidth) {
        return FFMpegFrameExtractor.getAlignedWidth(1, targetWidth);
    }

    /**
     * Rounds up, so 45 frames yields a page of 30 and a page of 15.
     */
    private int computePageCount() {
        this.frameCount = getFrameCount();
        return Math.max((frameCount + BATCH_SIZE - 1) / BATCH_SIZE, 1);
    }

    private Single<List<Optional<Bitmap>>> fetchPage(int thumbnailPage) {
        if (extractor == null) {
            return null;
        }
        // Page p starts at frame 30(p − 1), and the last page takes only the remainder. With 45
        // frames, page 2 starts at 30 and holds 15; with 0 frames, page 1 holds none, so no
        // callback fires.
        int offset = BATCH_SIZE * (thumbnailPage - 1);
        int batchSize = (thumbnailPage * BATCH_SIZE > frameCount)
            ? (frameCount - offset)
            : BATCH_SIZE;
        EasyFragmentLogger.log("page = %d, start = %d, count = %d",
            Thread.currentThread().getId(),
            thumbnailPage,
            offset,
            batchSize);
        // Frames decode lazily once the Single is subscribed. Each is mapped to an Optional, so a
        // failed or skipped frame keeps its place in the list as empty.
        return Observable.range(offset, batchSize)
                  .map(n -> {
                      // One frame at a time holds the lock, so cancel cannot release the decoder
                      // between the null check and the decode.
                      synchronized (VideoThumbnailExtractor.this) {
                          decoding = true;
                          Optional<Bitmap> result;
                          if (extractor == null) {
                              decoding = false;
                              result = Optional.empty();
                          } else {
                              // The first frame to see the flag clears decoding, so the nested
                              // cancel releases the decoder; later frames then find a null
                              // extractor.
                              if (cancelled) {
                                  decoding = false;
                                  cancel();
                                  result = Optional.empty();
                              } else {
                                  // The range starts at offset, so n is 0 on page 1 and the first
                                  // seek time is 0.
                                  extractor.seek(n * frameIntervalMs, seekAccurately);
                                  frameBuffer.rewind();
                                  boolean ret = extractor.getFrame(frameBuffer);
                                  if (ret) {
                                      EasyFragmentLogger.log("n = %d, getFrame = %b, SeekAccurately = %b",
                                          n * frameIntervalMs,
                                          true,
                                          seekAccurately);
                                      result = Optional.of(toBitmap(frameBuffer));
                                  } else {
                                      EasyFragmentLogger.log("n = %d, getFrame = %b, SeekAccurately = %b",
                                          n * frameIntervalMs,
                                          false,
                                          seekAccurately);
                                      result = Optional.empty();
                                  }
                              }
                          }
                          decoding = false;
                          return result;
                      }
                  })
                  .toList();
    }

    private boolean isShortVideo() {
        return 10000 >= durationMs;
    }

    private boolean seekTo(long at, boolean forceAtFrame) {
        boolean result = false;
        if (null != extractor) {
            extractor.seek(at, forceAtFrame);
            result = true;
        }
        return result;
    }

    private Bitmap toBitmap(ByteBuffer buffer) {
        Bitmap frame = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.RGB_565);
        frame.copyPixelsFromBuffer(buffer);
        return frame;
    }

    /**
     * Decodes one frame synchronously on the caller's thread into the shared buffer. It returns
     * null when no decoder is open or getFrame fails.
     */
    public Bitmap getFrameAt(long at, boolean forceAtFrame) {
        Bitmap frame = null;
        if (seekTo(at, forceAtFrame)) {
            frameBuffer.rewind();
            if (extractor.getFrame(frameBuffer)) {
                frame = toBitmap(frameBuffer);
            }
        }
        return frame;
    }

    /**
     * Three sampled intervals roughly span one segment, e.g. 15000 for a 15000 ms video. The value
     * is 0 until getFrameCount has run.
     */
    public long getSampleIntervalMs() {
        return frameIntervalMs * 3;
    }

    public long getDuration() {
        return durationMs;
    }

    public interface OnThumbnailsFetchedListener {
        void onThumbnailsFetched(List<Bitmap> thumbnails);
    }
}
