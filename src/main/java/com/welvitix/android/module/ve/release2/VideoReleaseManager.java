/*
 * Releases videos one after another: each release starts a cover image upload and a video file
 * upload, and each step that finishes tries to create the post on the server.
 * VideoReleaseResultInfo.shouldCreateVideoPost decides whether that call is made. Callers queue
 * VideoReleaseInfo objects with enqueue. The worker thread started by the singleton's constructor
 * takes them from a priority queue, but only while every release tracked in releaseInfoMap is
 * complete. Upload callbacks write ids and status codes into each release's result object and post
 * progress, failure and success events to ListenerRegistry through the main handler.
 * restartRelease resumes a failed release.
 */
package com.welvitix.android.module.ve.release2;

import android.os.SystemClock;

import com.google.gson.reflect.TypeToken;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.lib.util.ResponseUtils;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseDescInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseResultInfo;
import com.welvitix.android.module.ve.release.internal.util.ReleaseProgress;
import com.welvitix.android.module.ve.release.stat.ReleaseReporter;
import com.welvitix.android.module.ve.upload.UploadManager;
import com.welvitix.android.module.ve.upload.internal.pojo.UploadFilePartTaskInfo;
import com.welvitix.android.module.ve.upload.internal.pojo.UploadFileTaskInfo;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 准备 --》 封面图片上传 --》 合并视频上传 --》 创建Post --》 完成
 * cover img -->merge video --> create post
 */
public class VideoReleaseManager implements Runnable {
    private static VideoReleaseManager instance;
    /**
     * Releases that have been started, keyed by uniqueId. Only restartRelease removes entries, so
     * finished releases stay here and isAllComplete checks them on every loop.
     */
    private ConcurrentHashMap<String, VideoReleaseInfo> releaseInfoMap = new ConcurrentHashMap<>();
    /**
     * Waiting releases. With no comparator, PriorityBlockingQueue orders them by
     * VideoReleaseInfo's natural ordering, so that type must be Comparable or add throws
     * ClassCastException.
     */
    private PriorityBlockingQueue<VideoReleaseInfo> releaseQueue = new PriorityBlockingQueue<>();
    private UploadManager uploadManager = UploadManager.getInstance();
    private ListenerRegistry listenerRegistry = ListenerRegistry.getInstance();

    /**
     * The worker thread starts as soon as the singleton exists, so the first getInstance call
     * starts the polling loop.
     */
    private VideoReleaseManager() {
        final Thread thread = new Thread(this);
        thread.setName("release-video");
        thread.start();
    }

    public static VideoReleaseManager getInstance() {
        if (instance == null) {
            synchronized (VideoReleaseManager.class) {
                if (instance == null) {
                    instance = new VideoReleaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * There is no dedup: adding the same info twice queues it twice, and the worker starts it
     * twice.
     */
    public void enqueue(VideoReleaseInfo videoReleaseInfo) {
        releaseQueue.add(videoReleaseInfo);
    }

    /**
     * 开始上传，先开始上传封面图片，再上传合并的视频
     */
    public void startRelease(final VideoReleaseInfo videoReleaseInfo) {
        // putInfo must come first, because markStartTime and every setter look the release up in
        // releaseInfoMap by uniqueId.
        putInfo(videoReleaseInfo);
        markStartTime(videoReleaseInfo.uniqueId);

        uploadCover(videoReleaseInfo);

        uploadMergedVideo(videoReleaseInfo);


    }

    private void uploadCover(final VideoReleaseInfo videoReleaseInfo) {
        //TODO mVideoCoverFileInfo的判空
        File imgFile = videoReleaseInfo.mVideoCoverFileInfo.mFile;
        // The cover already has its server id, as on a release re-queued by restartRelease after
        // only the video failed, so the upload is skipped and the post is tried at once.
        if (videoReleaseInfo.mVideoReleaseResultInfo.isCoverFileUploadSuccess()) {
            createVideoPost(videoReleaseInfo);
            notifyProgressOf(videoReleaseInfo);

            //Report State
            ReleaseReporter.reportState(videoReleaseInfo, 7, 0);
        } else {
            uploadManager.releaseVideo(imgFile, new UploadManager.ReleaseCallback() {
                @Override
                public void onReleaseSuccess(long response, int retryNum) {
                    //TODO videoCoverImgFile的&& response的判空逻辑处理
                    if (response > 0) {
                        setResId(videoReleaseInfo.uniqueId, response);

                        createVideoPost(videoReleaseInfo);

                        notifyProgressOf(videoReleaseInfo);

                        //Report State
                        ReleaseReporter.reportState(videoReleaseInfo, 1, retryNum);
                    }
                }

                @Override
                public void onReleaseError(int code, String msg, int retryNum) {
                    EasyFragmentLogger.error("onFail %s", msg);

                    // Status 2 marks the failed step, and restartRelease reads the statuses to
                    // choose what to send again.
                    setCoverUploadStatus(videoReleaseInfo.uniqueId, 2);

                    notifyFailOf(videoReleaseInfo, code, msg);

                    //Report State
                    ReleaseReporter.reportState(videoReleaseInfo, 11, msg, retryNum);
                }
            });
        }
    }

    private void uploadMergedVideo(final VideoReleaseInfo videoReleaseInfo) {
        // Skips the upload when the video step already has its id, so a re-queued release sends
        // again only the step that failed.
        if (videoReleaseInfo.mVideoReleaseResultInfo.isMergeVideoFileSuccess()) {
            // When the cover id is stored as well, the cover path already triggers creation.
            if (!videoReleaseInfo.mVideoReleaseResultInfo.isCoverFileUploadSuccess()) {
                createVideoPost(videoReleaseInfo);
            }
            notifyProgressOf(videoReleaseInfo);

            //Report State
            ReleaseReporter.reportState(videoReleaseInfo, 5, 0);
        } else {
            // UploadManager reports part progress, the final video id and errors through these
            // callbacks. Each one writes into the tracked release by uniqueId, so the release must
            // still be in releaseInfoMap when they fire.
            uploadManager.uploadVideo(videoReleaseInfo.mVideoFileInfo,
                    new UploadManager.UploadCallback() {
                        @Override
                        public void onTaskInfo(UploadFileTaskInfo uploadFileTaskInfo,
                                               boolean hasNext, int retryNum) {
                            // 更新上传进度
                            updateFilePartStats(videoReleaseInfo.uniqueId, uploadFileTaskInfo);
                            //发布进度变化
                            notifyProgressOf(videoReleaseInfo);

                            ReleaseReporter.reportState(videoReleaseInfo,
                                    hasNext ? 8 : 2,
                                    retryNum);

                        }

                        @Override
                        public void onUploadError(int code, String msg, int retryNum) {
                            //更新失败状态
                            setPartInfoStatus(videoReleaseInfo.uniqueId, 2);
                            // The part-info status of 2 set just above stops restartRelease from
                            // treating the video as still running once the cover is no longer
                            // pending, so it re-queues the release instead.
                            notifyFailOf(videoReleaseInfo, code, msg);

                            //Report State
                            ReleaseReporter.reportState(videoReleaseInfo, 12,
                                    msg, retryNum);
                        }

                        @Override
                        public void onVideoId(long videoId, boolean hasNext, int retryNum) {
                            // Same guard as for the cover: a non-positive id leaves the release
                            // unchanged and sends no event.
                            if (videoId > 0) {
                                setVideoId(videoReleaseInfo.uniqueId, videoId);

                                // createVideoPost runs both here and from the cover callback.
                                // Whichever finishes second finds both ids stored, and the request
                                // is made if shouldCreateVideoPost agrees.
                                createVideoPost(videoReleaseInfo);
                                notifyProgressOf(videoReleaseInfo);

                                ReleaseReporter.reportState(videoReleaseInfo,
                                        hasNext ? 10 : 5,
                                        retryNum);
                            }
                        }

                        @Override
                        public void onVideoIdError(int code, String msg, int retryNum) {
                            // A failed video id and a failed part both set the video status to 2.
                            // restartRelease then uploads the video again only while the cover is
                            // still pending, and otherwise re-queues the whole release.
                            setMergeVideoStatus(videoReleaseInfo.uniqueId, 2);
                            notifyFailOf(videoReleaseInfo, code, msg);

                            //Report State
                            ReleaseReporter.reportState(videoReleaseInfo, 15,
                                    msg, retryNum);
                        }

                        @Override
                        public void onPartSuccess(UploadFileTaskInfo uploadFileTaskInfo,
                                                          UploadFilePartTaskInfo uploadFilePartTaskInfo,
                                                          boolean hasNext, int retryNum) {
                            // Copies the task's success and total part counts into the result
                            // before notifyProgressOf computes progress from the release.
                            updateFilePartStats(videoReleaseInfo.uniqueId, uploadFileTaskInfo);
                            notifyProgressOf(videoReleaseInfo);
                            ReleaseReporter.reportState(videoReleaseInfo,
                                    hasNext ? 9 : 3,
                                    retryNum, uploadFilePartTaskInfo.id);
                        }

                        @Override
                        public void onPartError(UploadFilePartTaskInfo uploadFilePartTaskInfo,
                                                int code, String msg, int retryNum) {
                            // A failed part fails the video step, so Continue uploads the video
                            // again.
                            setMergeVideoStatus(videoReleaseInfo.uniqueId, 2);
                            notifyFailOf(videoReleaseInfo, code, msg);
                            ReleaseReporter.reportState(videoReleaseInfo, 13, msg, retryNum,
                                    uploadFilePartTaskInfo.id);
                        }
                    }
            );
        }
    }

    /**
     * Builds the create-post request from the stored ids and description and sends it on the io
     * scheduler. resId and videoId are read before shouldCreateVideoPost is checked, so they hold
     * whatever the callbacks have stored so far.
     */
    private void createVideoPost(VideoReleaseInfo videoReleaseInfo) {
        VideoReleaseResultInfo resultInfo = videoReleaseInfo.mVideoReleaseResultInfo;
        long resId = resultInfo.mResId;
        long videoId = resultInfo.mVideoId;
        if (resultInfo.shouldCreateVideoPost()) {
            VideoReleaseDescInfo descInfo = videoReleaseInfo.mVideoReleaseDescInfo;
            String packageName = descInfo.mPackageName;
            String title = descInfo.mTitle;
            String summary = descInfo.mSummary;
            List labels = descInfo.getLabelIds();
            String mainColor = descInfo.mMainColor;

            // getRetryNum reads this. ThreadLocal.get returns only a value set on the same thread,
            // and getRetryNum turns an unset value into 0.
            final ThreadLocal<Integer> local = new ThreadLocal<>();
            ApiManager.getApiService().createVideoPost(RequestFactory.videoRequest(videoId, resId, packageName,
                    title, summary, labels, mainColor))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .retryWhen(stringObservable -> stringObservable
                            .zipWith(Observable.range(1, 10),
                                    (throwable, integer) -> {
                                        // Each error is paired with the next number from 1 to 10,
                                        // and after a 10 s timer the request is sent again. For
                                        // example, the third failed request stores 3 and is resent
                                        // 10 s later. The tenth error also sends the failure to
                                        // listeners and the reporter.
                                        local.set(integer);
                                        EasyFragmentLogger.error(throwable.getMessage() + String.valueOf(integer));
                                        if (integer == 10) {
                                            reportError(videoReleaseInfo, throwable, getRetryNum(local));
                                        }
                                        return throwable.getMessage() + String.valueOf(integer);
                                    }
                            ).flatMap(
                                    (Function<String, ObservableSource<Long>>) stringObservable1 ->
                                            Observable.timer(10L, TimeUnit.SECONDS)
                            )
                    )
                    .map(s -> ResponseUtils.parseData(s, "videoPost", new TypeToken<VideoPost>() {
                    }.getType()))
                    .subscribe((Consumer<Object>) responseBody -> {
                        // A null parse result is only logged; no success, failure or progress
                        // event is sent.
                        if (responseBody != null) {
                            // The end time and the post are stored before the success event
                            // because notifySuccessOf reads the release again from releaseInfoMap,
                            // and the listener opens sharing for mVideoPost.
                            markEndTime(videoReleaseInfo.uniqueId);
                            setVideoPost(videoReleaseInfo.uniqueId, (VideoPost) responseBody);
                            notifyProgressOf(videoReleaseInfo);
                            notifySuccessOf(videoReleaseInfo.uniqueId);

                            //Report State
                            ReleaseReporter.reportState(videoReleaseInfo, 6, getRetryNum(local));
                        } else {
                            EasyFragmentLogger.error("responseBody is null");
                        }
                    }, throwable -> {
                        // An error that gets past retryWhen ends here and is reported through
                        // reportError with code -1.
                        EasyFragmentLogger.logThrowable(throwable);
                        int retryNum = getRetryNum(local);
                        reportError(videoReleaseInfo, throwable, retryNum);
                    });
        }
    }


    /**
     * 创建视频Post失败
     *
     * @param videoReleaseInfo 视频发布实体类
     * @param throwable        异常对象
     */
    private void reportError(final VideoReleaseInfo videoReleaseInfo, Throwable throwable,
                             int retryNum) {
        // Always passes -1 as the code, with the message taken from the throwable by
        // ExceptionUtils.
        notifyFailOf(videoReleaseInfo, -1, ExceptionUtils.getErrorMessage(throwable));
        ReleaseReporter.reportState(videoReleaseInfo, 16,
                ExceptionUtils.getErrorMessage(throwable), retryNum);
    }

    /**
     * Worker loop. While any tracked release is unfinished it waits in 1 s steps, then blocks on
     * take for the next release, so releases start one at a time. Exceptions thrown inside the
     * loop, including an InterruptedException from take, are printed and the loop goes on.
     */
    @Override
    public void run() {
        while (true) {

            try {
                boolean shouldStartRelease;
                // isAllComplete also returns true for an empty map, so this branch changes only
                // the debug message.
                if (!releaseInfoMap.isEmpty()) {
                    shouldStartRelease = isAllComplete();
                    EasyFragmentLogger.debug("mVideoReleaseInfoMap not Empty, startRelease = %b, " +
                                    "isAllVideoReleaseTaskComplete = %b", shouldStartRelease,
                            isAllComplete());
                } else {
                    shouldStartRelease = true;
                    EasyFragmentLogger.debug("mVideoReleaseInfoMap is Empty, startRelease = %b",
                            shouldStartRelease);
                }

                if (!shouldStartRelease) {
                    SystemClock.sleep(1000);
                    EasyFragmentLogger.debug("sleep 1000ms");
                    continue;
                }

                EasyFragmentLogger.debug("mVideoReleaseInfos take before");
                VideoReleaseInfo videoReleaseInfo = releaseQueue.take();
                EasyFragmentLogger.debug("mVideoReleaseInfos take after");

                if (videoReleaseInfo == null) {
                    EasyFragmentLogger.debug("mVideoReleaseInfos take videoReleaseInfo is null");
                    continue;
                }

                // startRelease adds the release to releaseInfoMap first, so unless it is already
                // complete the next iteration sleeps until it is.
                startRelease(videoReleaseInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Returns true only if every tracked release reports isComplete, and true for an empty map.
     * With A complete and B still uploading, the loop stops at B and returns false.
     */
    private boolean isAllComplete() {
        boolean isAllComplete = true;
        for (VideoReleaseInfo info : releaseInfoMap.values()) {
            if (info == null) {
                continue;
            }

            if (!info.mVideoReleaseResultInfo.isComplete()) {
                isAllComplete = false;
                break;
            }
        }
        return isAllComplete;
    }

    private void putInfo(VideoReleaseInfo info) {
        releaseInfoMap.put(info.uniqueId, info);
    }

    /**
     * updateFilePartStats calls this while already holding the manager's lock, which Java's
     * reentrant monitors allow.
     */
    private synchronized void setPartInfoStatus(String uniqueId, int status) {
        releaseInfoMap.get(uniqueId).mVideoReleaseResultInfo.mGetVideoFilePartInfoStatus = status;
    }

    /**
     * Sets the part-info status to 1 and copies the part counts; for example, 3 of 8 parts done
     * stores 3 and 8.
     */
    private synchronized void updateFilePartStats(String uniqueId,
                                                  UploadFileTaskInfo uploadFileTaskInfo) {
        VideoReleaseInfo info = releaseInfoMap.get(uniqueId);
        setPartInfoStatus(info.uniqueId, 1);
        info.mVideoReleaseResultInfo.mFilePartUploadSuccessNum = uploadFileTaskInfo
                .uploadFilePartTaskInfoSuccessNum();
        info.mVideoReleaseResultInfo.mFilePartUploadTotalNum = uploadFileTaskInfo
                .uploadFilePartTaskInfoNum();
    }

    private void setCoverUploadStatus(String uniqueId, int status) {
        releaseInfoMap.get(uniqueId).mVideoReleaseResultInfo.mCoverFileUploadStatus = status;
    }

    private void setMergeVideoStatus(String uniqueId, int status) {
        releaseInfoMap.get(uniqueId).mVideoReleaseResultInfo.mMergeVideoFileStatus = status;
    }


    /**
     * Stores the created post and sets the overall status to 6; the success path calls this before
     * it notifies.
     */
    private void setVideoPost(String uniqueId, VideoPost videoPost) {
        VideoReleaseInfo info = releaseInfoMap.get(uniqueId);
        info.mVideoReleaseResultInfo.mVideoPost = videoPost;
        info.mVideoReleaseResultInfo.mStatus = 6;
    }

    /**
     * Storing the server id together with status 1 lets restartRelease treat the cover step as no
     * longer pending.
     */
    private void setResId(String uniqueId, long resId) {
        VideoReleaseInfo release = releaseInfoMap.get(uniqueId);
        release.mVideoReleaseResultInfo.mResId = resId;
        release.mVideoReleaseResultInfo.mCoverFileUploadStatus = 1;
    }

    /**
     * Storing the video id with status 1 lets restartRelease treat the video step as no longer
     * pending.
     */
    private void setVideoId(String uniqueId, long videoId) {
        VideoReleaseInfo release = releaseInfoMap.get(uniqueId);
        release.mVideoReleaseResultInfo.mVideoId = videoId;
        release.mVideoReleaseResultInfo.mMergeVideoFileStatus = 1;
    }

    /**
     * 通知发布进度变化
     */
    private void notifyProgressOf(final VideoReleaseInfo videoReleaseInfo) {
        // Progress is computed now, on the calling thread, and only the listener calls are posted.
        // Events from this class therefore reach listeners on the main handler's thread.
        final int progress = ReleaseProgress.getProgress(videoReleaseInfo);
        final int maxProgress = ReleaseProgress.getMaxProgress();
        MainApplication.getInstance().getMainHandler().post(() -> listenerRegistry
                .notifyProgress(videoReleaseInfo, progress, maxProgress));
    }

    private void notifyFailOf(final VideoReleaseInfo videoReleaseInfo, final int code,
                              final String msg) {
        MainApplication.getInstance().getMainHandler().post(() -> listenerRegistry
                .notifyFail(videoReleaseInfo, code, msg));
    }

    private void notifySuccessOf(String uniqueId) {
        // Reads the release again from the map by id instead of using the caller's object. The
        // lookup happens before posting, so removing the entry later does not change this event.
        final VideoReleaseInfo videoReleaseInfo = releaseInfoMap.get(uniqueId);
        MainApplication.getInstance().getMainHandler().post(() -> listenerRegistry
                .notifySuccess(videoReleaseInfo));
    }

    /**
     * 再次加入发布队列
     *
     * @param videoReleaseInfo 视频发布实体类
     */
    public void enqueueAgain(VideoReleaseInfo videoReleaseInfo) {
        // Works like enqueue; unlike restartRelease, it leaves the release in releaseInfoMap.
        releaseQueue.add(videoReleaseInfo);
    }

    /**
     * 重新开始发布
     *
     * @param topVideoReleaseInfo 视频发布实体类
     */
    public synchronized boolean restartRelease(VideoReleaseInfo topVideoReleaseInfo) {
        // Returns false for null input or an id that is not tracked, and true whichever branch
        // then runs. In this class a status is set to 1 on success and 2 on failure, so 0 means
        // that step is still pending. For example, with the cover at 1 and the video at 2, the
        // last branch takes the release out of the map and queues it, and the worker starts it
        // again through startRelease.
        EasyFragmentLogger.debug("restartRelease");
        if (topVideoReleaseInfo == null) {
            EasyFragmentLogger.debug("restartRelease topVideoReleaseInfo is null");
            return false;
        }

        // Works on the tracked object rather than the argument, so the status checks and later
        // callbacks use the instance the map holds.
        VideoReleaseInfo videoReleaseInfo = findByUniqueId(topVideoReleaseInfo);

        if (videoReleaseInfo == null) {
            EasyFragmentLogger.debug("restartRelease topVideoReleaseInfo is null");
            return false;
        }

        EasyFragmentLogger.debug("restartRelease updateVideoReleaseRetryInfo, uniqueId = %s",
                videoReleaseInfo.uniqueId);

        VideoReleaseResultInfo result = videoReleaseInfo.mVideoReleaseResultInfo;
        if (result.mCoverFileUploadStatus == 0) {
            // the cover still uploads and reports to the tracked release: only the video goes again
            uploadMergedVideo(videoReleaseInfo);
        } else if (result.mMergeVideoFileStatus == 0 && result.mGetVideoFilePartInfoStatus != 2) {
            // the video still uploads and reports to the tracked release: only the cover goes again
            uploadCover(videoReleaseInfo);
        } else {
            // the failed release leaves the tracked ones, else the worker waits on it and never takes it
            releaseInfoMap.remove(videoReleaseInfo.uniqueId);
            enqueue(videoReleaseInfo);
        }
        return true;
    }

    /**
     * Matches uniqueId with equals, so a different object carrying the same id finds the tracked
     * release. A null uniqueId on the argument throws NullPointerException once the map has
     * entries.
     */
    private VideoReleaseInfo findByUniqueId(VideoReleaseInfo topVideoReleaseInfo) {
        if (releaseInfoMap.isEmpty()) {
            return null;
        }
        for (VideoReleaseInfo info : releaseInfoMap.values()) {
            if (info != null && topVideoReleaseInfo.uniqueId.equals(info.uniqueId)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Callbacks that ListenerRegistry sends out; events from this class arrive on the main
     * handler's thread.
     */
    public interface ReleaseListener {

        void onSuccess(VideoReleaseInfo videoReleaseInfo);

        void onProgress(VideoReleaseInfo videoReleaseInfo, int process, int maxProgress);

        void onFail(VideoReleaseInfo videoReleaseInfo, int code, String msg);
    }

    /**
     * startRelease calls this right after putInfo, so a re-queued release gets a fresh start time.
     */
    private void markStartTime(String uniqueId) {
        releaseInfoMap.get(uniqueId).mVideoReleaseResultInfo.mStartTime = System.currentTimeMillis();
    }

    /**
     * Spend time is end minus start in milliseconds; for example, a start of 1,000 and an end of
     * 5,000 gives 4,000.
     */
    private void markEndTime(String uniqueId) {
        VideoReleaseInfo info = releaseInfoMap.get(uniqueId);
        info.mVideoReleaseResultInfo.mEndTime = System.currentTimeMillis();
        info.mVideoReleaseResultInfo.mSpendTime =
                System.currentTimeMillis() - info.mVideoReleaseResultInfo.mStartTime;
    }

    /**
     * Returns the attempt number stored on the current thread, or 0 when none was stored there, as
     * before any retry.
     */
    private int getRetryNum(ThreadLocal<Integer> local) {
        Integer retryNum = local.get();
        if (retryNum == null) {
            return 0;
        }
        EasyFragmentLogger.debug("threadName = %s, retryNum = %d",
                Thread.currentThread().getName(),
                retryNum);
        return retryNum;
    }
}
