/*
 * Runs a picture release in the background: the task is stored in a shared map keyed by its
 * uniqueId, its file is uploaded through UploadManager unless the result already records a
 * successful upload, and then the post request is sent with delayed retries. Each stage writes
 * into the ReleaseResultInfo held in that map, reports a stat code through ReleaseStatReporter,
 * and hands progress, failure or success to ReleaseListenerDispatcher through the main thread
 * handler. Every helper that looks a task up by id needs the map entry to exist, which submit
 * ensures by calling addRelease before processRelease.
 */
package com.welvitix.android.module.release;

import com.google.gson.reflect.TypeToken;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.lib.util.ResponseUtils;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.module.release.listener.ReleaseListenerDispatcher;
import com.welvitix.android.module.release.bean.PicturePost;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.release.bean.ReleaseResultInfo;
import com.welvitix.android.module.release.publish.ReleaseProgressCalculator;
import com.welvitix.android.module.release.stats.ReleaseStatReporter;
import com.welvitix.android.module.ve.upload.UploadManager;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 图片发布
 */

public class PictureReleaseManager {
    // 文件上传器
    private UploadManager uploader;
    // 发布管理器 监听器集合
    private ReleaseListenerDispatcher listenerDispatcher;
    // 发布的任务信息
    private ConcurrentHashMap<String, ReleaseInfo> releaseInfos = null;
    /**
     * Created on the first getInstance call under a class-level lock and reused afterwards.
     */
    private static PictureReleaseManager instance;

    private PictureReleaseManager() {
        // Keyed by ReleaseInfo.uniqueId; read and written from the pool thread started in submit
        // and from the upload and Rx callbacks.
        releaseInfos = new ConcurrentHashMap<>();
        uploader = UploadManager.getInstance();
        listenerDispatcher = ReleaseListenerDispatcher.getInstance();
    }

    public static PictureReleaseManager getInstance() {
        if (instance == null) {
            synchronized (PictureReleaseManager.class) {
                if (instance == null) {
                    instance = new PictureReleaseManager();
                }
            }
        }

        return instance;
    }

    /**
     * Callback contract fanned out by ReleaseListenerDispatcher; this class always posts those
     * calls through the main thread handler.
     */
    public interface ReleaseStatusListener {
        void onSuccess(ReleaseInfo releaseInfo);

        void onFailure(ReleaseInfo releaseInfo, int errorCode, String msg);

        void onProgress(ReleaseInfo releaseInfo, int progress, int maxProgress);
    }

    /**
     * 提交一条发布任务
     *
     * @param releaseInfo
     */
    public void submit(final ReleaseInfo releaseInfo) {
        // addRelease must run first because markStartTime and the other helpers look the task up
        // by uniqueId and would throw NullPointerException on a missing entry; a second submit
        // with the same id replaces the stored entry.
        ThreadPools.threadPool.execute(() -> {
            addRelease(releaseInfo);
            processRelease(releaseInfo);
        });
    }

    private void processRelease(final ReleaseInfo releaseInfo) {
        markStartTime(releaseInfo.uniqueId);
        // When an earlier upload already succeeded, the stored mResId is reused and the upload is
        // skipped.
        if (releaseInfo.mReleaseResultInfo.isUploadFileSuccess()) {
            postPicture(releaseInfo);
            dispatchProgressNotify(releaseInfo);
            // Stat code 23 with retry count 0 marks this reuse path, as distinct from 21, which is
            // reported after a fresh upload.
            ReleaseStatReporter.reportPublishState(releaseInfo, 23, 0);
        } else {
            File file = releaseInfo.mFileInfo.mFile;
            uploader.releaseVideo(file, new UploadManager.ReleaseCallback() {
                @Override
                public void onReleaseSuccess(long resId, int retryNum) {
                    // Only a positive resId moves the task on; any other value leaves the callback
                    // doing nothing, with no failure dispatched and no post sent.
                    if (resId > 0) {
                        // Must come before the progress dispatch, so the calculator sees the
                        // upload-success status, and before postPicture, which reads mResId.
                        updateResId(releaseInfo.uniqueId, resId);
                        dispatchProgressNotify(releaseInfo);
                        postPicture(releaseInfo);
                        ReleaseStatReporter.reportPublishState(releaseInfo, 21, retryNum);
                    }
                }

                @Override
                public void onReleaseError(int errorCode, String error, int retryNum) {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.error("onFail %s", error);
                    // Failure is recorded in the stored status, sent to listeners with the
                    // uploader's own error code, and reported with stat code 31.
                    setStatus(releaseInfo.uniqueId, ReleaseResultInfo.STATUS_UPLOAD_FILE_FAIL);
                    dispatchFailure(releaseInfo, errorCode, error);
                    ReleaseStatReporter.reportPublishError(releaseInfo, 31, error, retryNum);
                }
            });
        }
    }

    /**
     * Nothing happens once the result is complete; otherwise the request is built from the
     * description fields and stored resId, run on the io scheduler, and its results are handled on
     * the main thread.
     */
    private void postPicture(ReleaseInfo releaseInfo) {
        ReleaseResultInfo releaseResultInfo = releaseInfo.mReleaseResultInfo;
        if (!releaseResultInfo.isComplete()) {
            long fileResId = releaseResultInfo.mResId;
            String packageName = releaseInfo.mReleaseDescInfo.mPackageName;
            String coverUrl = releaseInfo.mReleaseDescInfo.mTitle;
            String title = releaseInfo.mReleaseDescInfo.mSummary;
            List labelIds = releaseInfo.mReleaseDescInfo.getLabelIds();
            String mainColor = releaseInfo.mReleaseDescInfo.mMainColor;

            // Holds the latest retry count for getRetryCount; a ThreadLocal value is seen only on
            // the thread that set it, so a read elsewhere yields 0.
            final ThreadLocal<Integer> threadLocal = new ThreadLocal();

            // retryWhen pairs each error with a count from 1 to 10 and waits 10 seconds before
            // resubscribing, so the first failure retries after 10 s with count 1.
            ApiManager.getApiService().publishPicture
                    (RequestFactory.resourceRequest(fileResId, packageName, coverUrl,
                            title, labelIds, mainColor))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    /**
                     * 错误处理：最多重试10次，每次间隔10秒
                     */
                    .retryWhen(throwableObservable -> throwableObservable.zipWith(Observable.range(1, 10), (throwable, count) -> {
                        // Stored so the later success or error handler can report how many retries
                        // were used.
                        threadLocal.set(count);
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.error(throwable.getMessage() + String.valueOf(count));
                        // On the tenth failure, failure is reported from inside the retry handler,
                        // with error code -1 and stat code 32.
                        if (count == 10) {
                            handleError(releaseInfo, throwable, getRetryCount(threadLocal));
                        }
                        // The returned string only feeds the flatMap, whose timer ignores it and
                        // supplies the 10-second delay.
                        return throwable.getMessage() + String.valueOf(count);
                    }).flatMap
                            ((Function) ((Function<String, ObservableSource>) retryMessage -> Observable.timer(10L, TimeUnit.SECONDS))))
                    .map(response -> ResponseUtils.parseData(response, "picturePost", new TypeToken<PicturePost>() {
                    }.getType()))
                    .subscribe((Consumer<Object>) picturePost -> {
                        // A null parse result is only logged: no listener hears of it and the
                        // stored status stays as it was.
                        if (picturePost == null) {
                            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("picturePost is null");
                        } else {
                            // The post and STATUS_POST_SUCCESS are stored before the progress
                            // dispatch, so the calculator sees the final state; dispatchComplete
                            // then reads the same map entry.
                            markEndTime(releaseInfo.uniqueId);
                            setPicturePost(releaseInfo.uniqueId, (PicturePost) picturePost);
                            dispatchProgressNotify(releaseInfo);
                            dispatchComplete(releaseInfo.uniqueId);
                            ReleaseStatReporter.reportPublishState(releaseInfo, 22, getRetryCount(threadLocal));
                        }
                    }, throwable -> {
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                        // The retry count is 0 when no count was set on this thread.
                        int retryNum = getRetryCount(threadLocal);
                        handleError(releaseInfo, throwable, retryNum);
                    });
        }
    }

    /**
     * 分发当前的进度信息
     *
     * @param releaseInfo
     */
    private void dispatchProgressNotify(final ReleaseInfo releaseInfo) {
        // Both values are computed now on the caller's thread and captured, so the posted callback
        // reports this moment's progress.
        int currentProcess = ReleaseProgressCalculator.calcProgress(releaseInfo);
        int maxProcess = ReleaseProgressCalculator.getFullProgress();
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("currentProcess = %d, maxProcess = %d", currentProcess, maxProcess);
        MainApplication.getInstance().getMainHandler().post(() -> listenerDispatcher.dispatchProgress(releaseInfo, currentProcess, maxProcess));
    }

    /**
     * 分发当前发布状态失败信息
     *
     * @param releaseInfo
     * @param errorCode
     * @param msg
     */
    private void dispatchFailure(ReleaseInfo releaseInfo, int errorCode, String msg) {
        // Posting to the main handler makes listener failure callbacks run on that handler's
        // thread.
        MainApplication.getInstance().getMainHandler().post(() -> listenerDispatcher.dispatchFailure(releaseInfo, errorCode, msg));
    }

    /**
     * 分发完成信息
     *
     * @param releaseId
     */
    private void dispatchComplete(final String releaseId) {
        // Read from the map, so listeners get whatever entry is stored under this id at this
        // moment.
        final ReleaseInfo releaseInfo = releaseInfos.get(releaseId);
        MainApplication.getInstance().getMainHandler().post(() -> listenerDispatcher.dispatchSuccess(releaseInfo));
    }

    private void addRelease(ReleaseInfo releaseInfo) {
        // A task with an existing uniqueId overwrites the earlier entry.
        releaseInfos.put(releaseInfo.uniqueId, releaseInfo);
    }

    private void updateResId(String releaseId, long resId) {
        ReleaseInfo releaseInfo = releaseInfos.get(releaseId);
        // The id and the upload-success status are set together; postPicture and the progress
        // calculator read both.
        releaseInfo.mReleaseResultInfo.mResId = resId;
        releaseInfo.mReleaseResultInfo.mStatus = ReleaseResultInfo.STATUS_UPLOAD_FILE_SUCCESS;
    }

    private void setStatus(String releaseId, int status) {
        // Throws NullPointerException if the id was never added.
        releaseInfos.get(releaseId).mReleaseResultInfo.mStatus = status;
    }

    /**
     * The post is stored and the status becomes STATUS_POST_SUCCESS, which PictureReleaseListener
     * and the finish action later read through mPicturePost.
     */
    private void setPicturePost(String releaaseInfo, PicturePost picturePost) {
        ReleaseInfo releaseInfo = releaseInfos.get(releaaseInfo);
        releaseInfo.mReleaseResultInfo.mPicturePost = picturePost;
        releaseInfo.mReleaseResultInfo.mStatus = ReleaseResultInfo.STATUS_POST_SUCCESS;
    }

    //标记开始时间
    private void markStartTime(String releaseId) {
        releaseInfos.get(releaseId).mReleaseResultInfo.mStartTime = System.currentTimeMillis();
    }

    //标记完成时间
    private void markEndTime(String releaseId) {
        ReleaseInfo releaseInfo = releaseInfos.get(releaseId);
        releaseInfo.mReleaseResultInfo.mEndTime = System.currentTimeMillis();
        // Elapsed time is measured from mStartTime set in markStartTime; for example a start of
        // 1000 and a clock of 4500 gives 3500 ms. The clock is read separately for mEndTime and
        // mSpendTime.
        releaseInfo.mReleaseResultInfo.mSpendTime = System.currentTimeMillis() - releaseInfo.mReleaseResultInfo.mStartTime;
    }

    private void handleError(ReleaseInfo releaseInfo, Throwable throwable, int retryNum) {
        // Post failures always use error code -1 and stat code 32; upload failures instead pass
        // the uploader's code with stat 31.
        dispatchFailure(releaseInfo, -1, ExceptionUtils.getErrorMessage(throwable));
        ReleaseStatReporter.reportPublishError(releaseInfo, 32, ExceptionUtils.getErrorMessage(throwable), retryNum);
    }

    /**
     * Returns 0 when the ThreadLocal holds no value on the current thread, otherwise the stored
     * count.
     */
    private int getRetryCount(ThreadLocal<Integer> threadLocal) {
        Integer value = threadLocal.get();
        int retryNum = 0;
        if (value == null) {
            retryNum = 0;
        } else {
            retryNum = value.intValue();
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("threadName = %s, retryNum = %d", Thread.currentThread().getName(), retryNum);
        }

        return retryNum;
    }
}
