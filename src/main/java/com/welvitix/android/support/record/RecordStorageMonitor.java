/*
 * Tracks device storage and the growing recording file while a screen recording runs. A lazily
 * created singleton holds the total and used byte counts of the data partition. startRecording
 * needs a path from setFilePath; it starts a 45-minute, one-second countdown and a five-second
 * polling stream. On every tick the countdown sends the elapsed seconds and the file size to
 * RecordController and refreshes the storage figures. The polling stream reads those figures and
 * reports free megabytes to the listener on the main thread. stopRecording cancels both and logs
 * the final file size.
 */
package com.welvitix.android.support.record;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.StorageUtil;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordStorageMonitor {
    /**
     * The instance is created on the first getInstance call, and the constructor takes an initial
     * storage reading.
     */
    private static RecordStorageMonitor instance = null;

    private io.reactivex.disposables.Disposable subscription;
    private StorageCountdown countdown;
    private FreeSpaceListener listener;

    /**
     * These hold the latest successful reading; when StorageUtil returns null or a zero total, the
     * previous values stay.
     */
    private long totalSize;
    private long usedSize;
    private String filePath;

    public static RecordStorageMonitor getInstance() {
        if (instance == null) {
            synchronized (RecordStorageMonitor.class) {
                if (instance == null) {
                    instance = new RecordStorageMonitor();
                }
            }
        }
        return instance;
    }

    private RecordStorageMonitor() {
        refreshStorage();
    }

    private void refreshStorage() {
        StorageUtil.SpaceInfo info = StorageUtil.getDataSpace();
        if (info != null && 0 != info.totalBytes) {
            // The reserve is zero, so the min is zero and free bytes are unchanged. For example,
            // 64 GB total with 10 GB free gives a used size of 54 GB.
            final long RESERVED_SPACE = 0;
            long reserveSpace = Math.min(info.freeBytes, RESERVED_SPACE);
            info.freeBytes -= reserveSpace;
            totalSize = info.totalBytes;
            usedSize = info.totalBytes - info.freeBytes;
        }
        EasyFragmentLogger.debug("mSystemSize = %s,mSystemUsedSize = %s",
                Formatter.formatFileSize(AppContextProvider.getContext(),
                        totalSize), Formatter.formatFileSize(AppContextProvider.getContext(), usedSize));
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    /**
     * Without a non-empty path nothing starts and countdown stays null.
     */
    public void startRecording() {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            countdown = new StorageCountdown(file);
            countdown.start();
            startMonitoring();

        }
    }

    public void pauseRecording() {
        if (countdown != null && !countdown.isPaused()) {
            countdown.pause();
        }
    }

    public void resumeRecording() {
        if (countdown != null && countdown.isPaused()) {
            countdown.resume();
        }
    }

    /**
     * Expects an earlier startRecording that created the countdown; filePath must still name the
     * recording file.
     */
    public void stopRecording() {
        countdown.cancel();
        countdown = null;
        stopMonitoring();
        long size = AssetReader.getFileSize(new File(filePath));
        EasyFragmentLogger.debug("stopTimer--size = %s", Formatter.formatFileSize(MainApplication.getContext(), size));
    }

    // checks the free space every 5 seconds
    private void startMonitoring() {
        // The first emission comes after five seconds, not immediately. Work is subscribed on the
        // io scheduler, but the callback runs on the main thread.
        subscription = io.reactivex.Flowable.interval(5L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Long ignored) -> {
            refreshStorage();
            // Total minus used is the free byte count. Integer division floors it to whole MB, so
            // 1,572,864 bytes is reported as 1.
            long mLeftSize = totalSize - usedSize;
            if (listener != null) {
                // bytes to MB
                listener.onFreeSpaceChanged(mLeftSize / (1024 * 1024));
                EasyFragmentLogger.debug("left space = %d", mLeftSize / (1024 * 1024));
            }
        });
    }

    private void stopMonitoring() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Counts down from 45 minutes in one-second steps; file holds the recording being measured.
     */
    class StorageCountdown extends CountdownTimer {

        private File file;

        public StorageCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public StorageCountdown(@NonNull File file) {
            this(45 * 60 * 1000L, 1000L);
            this.file = file;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Gives the elapsed whole seconds. For example, 2,699,000 ms remaining gives
            // (2,700,000 - 2,699,000) / 1000 = 1.
            long timeCurrent = (45 * 60 * 1000L - millisUntilFinished) / 1000;
            long size = AssetReader.getFileSize(file);
            EasyFragmentLogger.debug("duration = %d,size = %s", timeCurrent, Formatter.formatFileSize(MainApplication.getContext(), size));
            RecordController.getInstance().onSpaceUpdate(timeCurrent, size);
            // Refreshing on every tick keeps the figures read by the five-second poll at most
            // about a second old.
            refreshStorage();
        }

        @Override
        public void onFinish() {
            EasyFragmentLogger.debug("onFinish--");
        }
    }

    /**
     * Receives the free space in whole megabytes from the polling stream.
     */
    interface FreeSpaceListener {
        void onFreeSpaceChanged(long freeSpace);
    }

    public void setListener(FreeSpaceListener listener) {
        this.listener = listener;
    }

}
