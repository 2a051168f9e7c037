/*
 * Uploads a video file to a file service in parts that the server defines, then asks the server to
 * create a video for it, and reports each step through UploadCallback. A separate path uploads a
 * release file and reports through ReleaseCallback. uploadVideo finds or creates a task keyed by
 * the file's MD5 and, if no parts are known yet, fetches the part list; startPartUploads then
 * queues the parts and starts three workers that read each part's byte range from disk and upload
 * it. After each uploaded part, tryFinishUpload checks the whole task and requests the video id
 * once per MD5. Every network call retries after a 10-second wait up to a fixed count, and the
 * singleton holds one callback of each kind shared by all work in flight.
 */
package com.welvitix.android.module.ve.upload;

import okhttp3.ResponseBody;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.module.ve.release.internal.pojo.VideoFileInfo;
import com.welvitix.android.module.ve.upload.internal.pojo.UploadFilePartTaskInfo;
import com.welvitix.android.module.ve.upload.internal.pojo.UploadFileTaskInfo;
import com.welvitix.android.support.api.FileApiManager;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.RequestFactory;
import com.welvitix.android.support.http.exception.ApiException;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class UploadManager {

    /**
     * Tasks keyed by file MD5, since saveTaskInfo sets mId to mFileMd5. Nothing in this class
     * removes entries, so uploading the same file again resumes with its cached parts and video
     * id.
     */
    private ConcurrentHashMap<String, UploadFileTaskInfo> taskMap = new ConcurrentHashMap<>();
    /**
     * MD5s for which tryFinishUpload has already started requestVideoId. Entries are not cleared
     * here, so for one MD5 that path fires at most once per instance.
     */
    private final ConcurrentHashMap<String, Boolean> finishingTasks = new ConcurrentHashMap<>();
    
    /**
     * 分片发送队列
     */
    private BlockingQueue<UploadFilePartTaskInfo> partTaskQueue;
    /**
     * One listener for all uploads; each uploadVideo call replaces it, and every use checks it for
     * null first.
     */
    private UploadCallback uploadCallback;
    private ReleaseCallback releaseCallback;
    private static UploadManager instance;


    /**
     * Creates the shared instance on first use, with the class lock guarding creation.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes one of three paths. If the task is cached with parts, it reports onTaskInfo with
     * fromCache true and retry 0, then resumes. If the task is cached without parts, it fetches
     * the parts. If there is no task, it creates one and fetches the parts.
     */
    public void uploadVideo(VideoFileInfo fileInfo, UploadCallback callback) {
        setUploadCallback(callback);
        // ConcurrentHashMap rejects null keys, so mFileMd5 must be non-null.
        UploadFileTaskInfo taskInfo = taskMap.get(fileInfo.mFileMd5);
        if (taskInfo != null) {
            if (uploadCallback != null) {
                uploadCallback.onTaskInfo(taskInfo, true, 0);
            }
            if (ListUtils.isListEmpty(taskInfo.mUploadFilePartTaskInfos)) {
                requestFileParts(fileInfo);
            } else {
                startPartUploads(taskInfo);
            }
        } else {
            saveTaskInfo(fileInfo);
            requestFileParts(fileInfo);
        }
    }

    /**
     * Independent of taskMap: it only sets the release listener and uploads the given file.
     */
    public void releaseVideo(File file, ReleaseCallback callback) {
        setReleaseCallback(callback);
        requestVideoResId(file);
    }

    /**
     * Reuses an existing entry, so its part list and video id survive. Only the file fields are
     * refreshed from fileInfo.
     */
    private UploadFileTaskInfo saveTaskInfo(VideoFileInfo fileInfo) {
        UploadFileTaskInfo taskInfo = taskMap.get(fileInfo.mFileMd5);
        if (taskInfo == null) {
            taskInfo = new UploadFileTaskInfo();
        }
        taskInfo.mFile = fileInfo.mFile;
        taskInfo.mFileMd5 = fileInfo.mFileMd5;
        taskInfo.mDuration = fileInfo.mDuration;
        taskInfo.mFilePath = fileInfo.mFilePath;
        taskInfo.mFileSize = fileInfo.mFileSize;
        taskInfo.mFileName = fileInfo.mFileName;

        taskInfo.mId = fileInfo.mFileMd5;
        taskMap.put(taskInfo.mId, taskInfo);
        return taskInfo;
    }

    /**
     * 启动分片发送
     */
    private void startPartUploads(UploadFileTaskInfo taskInfo) {
        // The list must be non-empty, because ArrayBlockingQueue rejects a capacity of 0. Both
        // callers check this before calling.
        List<UploadFilePartTaskInfo> taskInfos = taskInfo.mUploadFilePartTaskInfos;
        File file = taskInfo.mFile;
        // The capacity equals the part count, so addAll fills the queue exactly without
        // overflowing. The queue is replaced on every start, and each worker keeps the queue that
        // was current when it was created.
        partTaskQueue = new ArrayBlockingQueue<>(taskInfos.size());
        EasyFragmentLogger.debug("new ArrayBlockingQueue");
        partTaskQueue.addAll(taskInfos);
        EasyFragmentLogger.debug("ArrayBlockingQueue addAll");
        // Resume case: if every part is already uploaded, no workers start. The video id is
        // requested only when none is stored (<= 0), and otherwise reported from cache. This path
        // bypasses finishingTasks.
        if (isAllPartsUploaded(taskInfo.mId)) {
            if (taskInfo.mVideoId <= 0) {
                requestVideoId(taskInfo);
            } else {
                if (uploadCallback != null) {
                    uploadCallback.onVideoId(taskInfo.mVideoId, true, 0);
                }
            }
        } else {
            // All workers drain the same queue, and poll removes each part, so each part goes to
            // exactly one worker.
            int threadCount = 3;
            for (int i = 0; i < threadCount; i++) {
                ThreadPools.threadPool.execute(new ReadAndUploadTask(file));
            }
        }
    }

    /**
     * 读取文件内容并上传分片
     */
    private class ReadAndUploadTask implements Runnable {
        File file;
        /**
         * Captured at construction, so if startPartUploads later replaces partTaskQueue, this
         * worker keeps draining its own queue.
         */
        final BlockingQueue<UploadFilePartTaskInfo> queue = partTaskQueue;

        public ReadAndUploadTask(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            // The loop ends only when the queue is empty. An interrupt is logged and the loop
            // polls again.
            while (true) {
                try {
                    EasyFragmentLogger.debug("ReadAndUploadTask run thread %d", Thread.currentThread().getId());
                    // poll returns null once all parts have been handed out, which ends the
                    // worker.
                    final UploadFilePartTaskInfo uploadFilePartTaskInfo = queue.poll(0, TimeUnit.MILLISECONDS);
                    if (uploadFilePartTaskInfo == null) {
                        EasyFragmentLogger.debug("uploadFilePartTaskInfo null");
                        break;
                    }
                    // Parts already uploaded in an earlier run are reported with fromCache true
                    // and retry 0, and are not read or sent again.
                    if (UploadFilePartTaskInfo.STATUS_UPLOADED == uploadFilePartTaskInfo.status) {
                        if (uploadCallback != null) {
                            UploadFileTaskInfo uploadFileTaskInfo = taskMap.get(uploadFilePartTaskInfo.uploadFileTaskInfoId);
                            uploadCallback.onPartSuccess(uploadFileTaskInfo, uploadFilePartTaskInfo, true, 0);
                        }
                        continue;
                    }
                    // size is used as the read length from offset. For example, offset 1048576 and
                    // size 524288 read bytes 1048576 through 1572863 of the file.
                    int endPos = uploadFilePartTaskInfo.size;
                    final int index = uploadFilePartTaskInfo.index;
                    final int offset = uploadFilePartTaskInfo.offset;
                    EasyFragmentLogger.debug("uploadFilePartTaskInfo index = %d", index);
                    try {
                        byte[] data = readFileChunk(file, offset, endPos);
                        // The file name with the index appended, e.g. "clip.mp4" and index 3 give
                        // "clip.mp43".
                        uploadFilePartTaskInfo.name = file.getName() + index;
                        uploadFilePartTaskInfo.content = data;
                        if (uploadFilePartTaskInfo.content == null) {
                            continue;
                        }
                        uploadPart(uploadFilePartTaskInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyPartError(uploadFilePartTaskInfo, e, 0);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存视频id
     */
    private void setVideoId(String fileMd5, long id) {
        // Assumes a task exists for this MD5; otherwise the dereference throws
        // NullPointerException.
        taskMap.get(fileMd5).mVideoId = id;
    }

    /**
     * 保存片段信息
     */
    private void setPartTaskInfos(String fileMd5, List<UploadFilePartTaskInfo> uploadFilePartTaskInfos) {
        taskMap.get(fileMd5).mUploadFilePartTaskInfos = uploadFilePartTaskInfos;
    }

    /**
     * 请求文件分段信息
     */
    private void requestFileParts(VideoFileInfo fileInfo) {
        // Holds the attempt number for getRetryNum, which yields 0 on any thread that never set
        // it, for example when the first request succeeds.
        final ThreadLocal<Integer> retryNumLocal = new ThreadLocal<>();

        // Each failure is paired with an attempt number from 1 to 10 and resubscribes after a
        // 10-second timer, so ten failures wait at least 100 seconds. The 10th failure sends
        // onUploadError from the zipper. Once the range is used up, the handler stream completes,
        // so the chain ends by completing and the error consumer below is not called for that
        // failure.
        FileApiManager.getFileService().getFileParts(RequestFactory.buildFilePartsRequest(fileInfo.mFileSize, fileInfo.mFileMd5))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 10), (error, retryNum) -> {
                            retryNumLocal.set(retryNum);
                            if (retryNum == 10) {
                                notifyUploadError(error, getRetryNum(retryNumLocal));
                            }
                            EasyFragmentLogger.error(error.getMessage() + String.valueOf(retryNum));
                            return error.getMessage() + String.valueOf(retryNum);
                        })
                        .flatMap((Function<String, ObservableSource<Long>>) key -> Observable.timer(10L, TimeUnit.SECONDS))
                ).map(netBeanResultNetBean -> {
                    EasyFragmentLogger.debug("thread %d", Thread.currentThread().getId());
                    // The response data must contain a "fileParts" array; its elements are parsed
                    // straight into part objects.
                    JsonArray jsonArray = netBeanResultNetBean.data.getAsJsonArray("fileParts");
                    Type type = new TypeToken<List<UploadFilePartTaskInfo>>() {
                    }.getType();
                    List<UploadFilePartTaskInfo> list = (List<UploadFilePartTaskInfo>) JsonParser2.getInstance().fromJson(jsonArray, type);
                    // Errors thrown in map come after retryWhen, so they are not retried and go
                    // directly to the error consumer.
                    if (list == null) throw ApiException.NO_NETWORK;
                    return list;
                }).subscribe((Consumer<List<UploadFilePartTaskInfo>>) uploadFilePartTaskInfos -> {
                    EasyFragmentLogger.debug("subscribe thread %d", Thread.currentThread().getId());
                    // An empty list does nothing: no callback fires and no upload starts.
                    if (uploadFilePartTaskInfos == null) {
                        EasyFragmentLogger.debug("fileParts is null");
                    } else if (ListUtils.isListNotEmpty(uploadFilePartTaskInfos)) {
                        // Refreshes or creates the task entry so the parts below can be attached
                        // to it.
                        UploadFileTaskInfo taskInfo = saveTaskInfo(fileInfo);
                        // 绑定分片与主任务信息
                        for (UploadFilePartTaskInfo uploadFilePartTaskInfo : uploadFilePartTaskInfos) {
                            // The task id is the MD5 key, which lets workers, uploadPart and
                            // updatePartStatus find the parent task in taskMap.
                            uploadFilePartTaskInfo.uploadFileTaskInfoId = taskInfo.mId;
                        }
                        // 保存分片信息
                        taskInfo.mUploadFilePartTaskInfos = uploadFilePartTaskInfos;

                        setPartTaskInfos(taskInfo.mId, uploadFilePartTaskInfos);

                        if (uploadCallback != null) {
                            int retryNum = getRetryNum(retryNumLocal);
                            uploadCallback.onTaskInfo(taskInfo, false, retryNum);
                        }

                        // Runs on the io scheduler thread that delivered the part list.
                        startPartUploads(taskInfo);
                    }
                }, throwable -> {
                    EasyFragmentLogger.logThrowable(throwable);
                    notifyUploadError(throwable, getRetryNum(retryNumLocal));
                });

    }


    /**
     * The code passed to the callback is -1 in every error path of this class.
     */
    private void notifyUploadError(Throwable error, int retryNum) {
        if (uploadCallback != null) {
            uploadCallback.onUploadError(-1, ExceptionUtils.getErrorMessage(error), retryNum);
        }
    }

    /**
     * 上传分片
     */
    private void uploadPart(final UploadFilePartTaskInfo uploadFilePartTaskInfo) {
        // 提交文件流
        long id = uploadFilePartTaskInfo.id;
        String fileMd5 = uploadFilePartTaskInfo.fileMd5;
        String name = uploadFilePartTaskInfo.name;
        byte[] content = uploadFilePartTaskInfo.content;
        // 请求服务获得上传结果
        final ThreadLocal<Integer> retryNumLocal = new ThreadLocal<>();
        // Retries up to 30 times at 10-second intervals, so one part can wait 300 seconds in
        // total. There is no subscribeOn here, so the request is subscribed on the calling
        // worker's thread.
        FileApiManager.getFileService().uploadFilePart(RequestFactory.buildUploadPartRequest(id, fileMd5, name, content))
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 30), (error, retryNum) -> {
                            retryNumLocal.set(retryNum);
                            if (retryNum == 30) {
                                notifyPartError(uploadFilePartTaskInfo, error, getRetryNum(retryNumLocal));
                            }
                            EasyFragmentLogger.error(error.getMessage() + String.valueOf(retryNum));
                            return error.getMessage() + String.valueOf(retryNum);
                        })
                        .flatMap((Function<String, ObservableSource<Long>>) key -> Observable.timer(10L, TimeUnit.SECONDS))
                )
                .subscribe((Consumer<ResponseBody>) responseBody -> {
                    EasyFragmentLogger.debug("subscribe thread %d", Thread.currentThread().getId());
                    // A null body is only logged: the part stays not uploaded and tryFinishUpload
                    // is not called.
                    if (responseBody == null) {
                        EasyFragmentLogger.error("responseBody is null");
                    } else {
                        // Frees the chunk bytes once the server has accepted them.
                        uploadFilePartTaskInfo.content = null;
                        // The status must be written before tryFinishUpload checks the task. In
                        // the opposite order, the last part to finish would not yet count as
                        // uploaded, and the video id would not be requested.
                        updatePartStatus(uploadFilePartTaskInfo.id, uploadFilePartTaskInfo.uploadFileTaskInfoId, 1);
                        tryFinishUpload(uploadFilePartTaskInfo.uploadFileTaskInfoId);
                        if (uploadCallback != null) {
                            UploadFileTaskInfo uploadFileTaskInfo = taskMap.get(uploadFilePartTaskInfo.uploadFileTaskInfoId);
                            int retryNum = getRetryNum(retryNumLocal);
                            uploadCallback.onPartSuccess(uploadFileTaskInfo, uploadFilePartTaskInfo, false, retryNum);
                        }
                    }
                }, throwable -> {
                    EasyFragmentLogger.logThrowable(throwable);
                    int retryNum = getRetryNum(retryNumLocal);
                    notifyPartError(uploadFilePartTaskInfo, throwable, retryNum);
                });
    }

    /**
     * Reports a part failure without changing the part's status.
     */
    private void notifyPartError(UploadFilePartTaskInfo uploadFilePartTaskInfo, Throwable error, int retryNum) {
        if (uploadCallback != null) {
            uploadCallback.onPartError(uploadFilePartTaskInfo, -1, ExceptionUtils.getErrorMessage(error), retryNum);
        }

    }

    /**
     * Asks the server to create the video from MD5, name and duration, using the same 10-attempt
     * retry scheme. Because of observeOn, the success and error consumers run on the Android main
     * thread.
     */
    private void requestVideoId(final UploadFileTaskInfo taskInfo) {
        final ThreadLocal<Integer> retryNumLocal = new ThreadLocal<>();
        FileApiManager.getFileService().createVideo(
                RequestFactory.buildVideoRequest(taskInfo.mFileMd5,
                        taskInfo.mFileName, taskInfo.mDuration))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 10), (error, retryNum) -> {
                            EasyFragmentLogger.error(error.getMessage() + String.valueOf(retryNum));
                            retryNumLocal.set(retryNum);
                            if (retryNum == 10) {
                                notifyVideoIdError(error, getRetryNum(retryNumLocal));
                            }
                            return error.getMessage() + String.valueOf(retryNum);
                        })
                        .flatMap((Function<String, ObservableSource<Long>>) key -> Observable.timer(10L, TimeUnit.SECONDS))
                )
                .map(netBeanResultNetBean -> netBeanResultNetBean.data.get("videoId").getAsLong())
                .subscribe((Consumer<Long>) videoId -> {
                    EasyFragmentLogger.debug("subscribe thread %d", Thread.currentThread().getId());
                    EasyFragmentLogger.debug("videoId = " + videoId);
                    if (videoId != null) {
                        // 更新videoId
                        setVideoId(taskInfo.mId, videoId);
                        if (uploadCallback != null) {
                            int retryNum = getRetryNum(retryNumLocal);
                            uploadCallback.onVideoId(videoId, false, retryNum);
                        }
                    }
                }, throwable -> {
                    EasyFragmentLogger.logThrowable(throwable);
                    notifyVideoIdError(throwable, getRetryNum(retryNumLocal));
                });

    }

    /**
     * Reports only to uploadCallback, using code -1.
     */
    private void notifyVideoIdError(Throwable error, int retryNum) {
        if (uploadCallback != null) {
            uploadCallback.onVideoIdError(-1, ExceptionUtils.getErrorMessage(error), retryNum);
        }
    }


    /**
     * Public, so it can run without releaseVideo. In that case it reports to whatever
     * releaseCallback is set, if any. It uses the same retry scheme and reads data.resId.
     */
    public void requestVideoResId(File file) {
        final ThreadLocal<Integer> retryNumLocal = new ThreadLocal<>();
        FileApiManager.getFileService().uploadReleaseFile(RequestFactory.buildReleaseRequest(file))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .retryWhen(errors -> errors
                        .zipWith(Observable.range(1, 10), (error, retryNum) -> {
                            EasyFragmentLogger.error(error.getMessage() + String.valueOf(retryNum));
                            retryNumLocal.set(retryNum);
                            if (retryNum == 10) {
                                notifyReleaseError(error, getRetryNum(retryNumLocal));
                            }
                            return error.getMessage() + String.valueOf(retryNum);
                        })
                        .flatMap((Function<String, ObservableSource<Long>>) key -> Observable.timer(10L, TimeUnit.SECONDS))
                )
                .map(netBeanResultNetBean -> netBeanResultNetBean.data.get("resId").getAsLong())
                .subscribe((Consumer<Long>) resId -> {
                    EasyFragmentLogger.debug("subscribe thread %d", Thread.currentThread().getId());
                    EasyFragmentLogger.debug("videoRelease ResId = " + resId);
                    // Runs on the main thread because of observeOn.
                    if (releaseCallback != null) {
                        int retryNum = getRetryNum(retryNumLocal);
                        releaseCallback.onReleaseSuccess(resId, retryNum);
                    }
                }, throwable -> {
                    EasyFragmentLogger.logThrowable(throwable);
                    notifyReleaseError(throwable, getRetryNum(retryNumLocal));
                });
    }

    /**
     * Like the other notify methods, it does nothing when no listener is set.
     */
    private void notifyReleaseError(Throwable error, int retryNum) {
        if (releaseCallback != null) {
            releaseCallback.onReleaseError(-1, ExceptionUtils.getErrorMessage(error), retryNum);
        }
    }


    // setter
    public void setUploadCallback(UploadCallback uploadCallback) {
        // Callbacks are read from this field when they fire, so replacing it also redirects
        // operations already in flight.
        this.uploadCallback = uploadCallback;
    }

    public void setReleaseCallback(ReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    /**
     * fromCache is true when the value came from taskMap without a network call, and retryNum is
     * then 0. retryNum is the attempt count read through getRetryNum.
     */
    public interface UploadCallback {
        void onUploadError(int code, String message, int retryNum);
        void onTaskInfo(UploadFileTaskInfo taskInfo, boolean fromCache, int retryNum);
        void onPartError(UploadFilePartTaskInfo uploadFilePartTaskInfo, int code, String message, int retryNum);
        void onPartSuccess(UploadFileTaskInfo uploadFileTaskInfo, UploadFilePartTaskInfo uploadFilePartTaskInfo, boolean fromCache, int retryNum);
        void onVideoIdError(int code, String message, int retryNum);
        void onVideoId(long videoId, boolean fromCache, int retryNum);
    }

    /**
     * Listener for the release upload; receives the server's resId or an error with code -1.
     */
    public interface ReleaseCallback {
        void onReleaseSuccess(long resId, int retryNum);
        void onReleaseError(int code, String message, int retryNum);
    }

    /**
     * @param offset    开始读取位置
     * @param chunkSize 读取长度
     */
    private byte[] readFileChunk(File file, int offset, int chunkSize) throws IOException {
        // Seeks to offset and makes a single read call. A short count is not topped up; the array
        // is cut to what was read. For example, a 1000-byte file with offset 900 and chunkSize 200
        // reads 100 bytes and returns a 100-byte array.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        raf.seek(offset);
        byte[] bytes = new byte[chunkSize];
        EasyFragmentLogger.debug("offset = %d, size = %d", offset, chunkSize);
        int bytesRead = raf.read(bytes, 0, bytes.length);
        EasyFragmentLogger.debug("offset = %d, size = %d, bytesRead = %d", offset, chunkSize, bytesRead);

        if (bytesRead == -1) {
            EasyFragmentLogger.debug("read end");
        }
        if (bytesRead != chunkSize) {
            bytes = Arrays.copyOf(bytes, bytesRead);
        }

        raf.close();

        return bytes;
    }

    /**
     * 更新分片状态
     */
    private void updatePartStatus(long partTaskId, String fileMd5, int status) {
        // Linear search by part id; only the first match is updated. The fileMd5 argument is the
        // task id, which equals the MD5.
        UploadFileTaskInfo taskInfo = taskMap.get(fileMd5);
        List<UploadFilePartTaskInfo> taskInfos = taskInfo.mUploadFilePartTaskInfos;
        for (UploadFilePartTaskInfo partTaskInfo : taskInfos) {
            if (partTaskInfo != null && partTaskInfo.id == partTaskId) {
                partTaskInfo.status = status;
                partTaskInfo.content = null;
                break;
            }
        }
    }

    /**
     * 判断所有分片是否上传完毕
     */
    private boolean isAllPartsUploaded(String fileMd5) {
        // Delegates to the task's own check. If there is no entry for this MD5, it throws
        // NullPointerException.
        UploadFileTaskInfo taskInfo = taskMap.get(fileMd5);
        return taskInfo.isAllUploadFilePartTaskInfoUploaded();
    }

    /**
     * 尝试完成上传
     */
    private synchronized void tryFinishUpload(String fileMd5) {
        if (isAllPartsUploaded(fileMd5) && finishingTasks.putIfAbsent(fileMd5, Boolean.TRUE) == null) {
            requestVideoId(taskMap.get(fileMd5));
        }
    }

    /**
     * Returns the attempt number stored on the current thread, or 0 if that thread never stored
     * one.
     */
    private int getRetryNum(ThreadLocal<Integer> retryNumLocal) {
        Integer num = retryNumLocal.get();
        int retryNum = 0;
        if (num != null) {
            retryNum = num;
            EasyFragmentLogger.debug("threadName = %s, retryNum = %d", Thread.currentThread().getName(), retryNum);
        }
        return retryNum;
    }

}
