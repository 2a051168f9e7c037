/*
 * Front door for the statistics pipeline: it owns a dedicated handler thread plus the event cache,
 * file store and uploader, and wires them together in the constructor. start applies a StatConfig
 * once. After that, upload posts an EventTask and runAction posts an ActionTask, so cache and file
 * work run on that thread in posting order. Calls made before start are dropped. Upload outcomes
 * come back through the observer and listener callbacks and are recorded as ordinary events, so
 * they travel through the same cache, files and upload path.
 */
package com.uc.base.stat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import com.uc.base.filelog.MonitorStats;

import java.util.HashMap;

/**
 * 所有统计模块的总类，对外提供接口，不对外暴露功能实现类的引用
 */
public class StatManager implements StatController, ModelListener, UploadListener, UploadObserver {
    /**
     * 内存中日志缓存条数的上限
     */
    int cacheLimit;

    /**
     *强制刷新日志到文件的时间间隔
     */
    long flushInterval;

    private boolean started = false;

    /**
     * A single shared instance, so that removeCallbacks in EventTask can cancel the timer posted
     * earlier.
     */
    Runnable flushTask = new FlushTask(this);

    private HandlerThread thread = new HandlerThread("TinyWaStatManager", Process.THREAD_PRIORITY_DEFAULT);

    Handler handler;

    EventCache cache;
    StatFileStore model;
    TinyWaStatUploader uploader;

    public StatManager(ByteCodec codec){
        // The thread must be started before getLooper can supply a looper for the handler.
        thread.start();
        this.handler = new Handler(thread.getLooper());
        this.cache = new EventCache();
        this.model = new StatFileStore(codec);
        this.uploader = new TinyWaStatUploader();

        this.uploader.addObserver(this);
        this.uploader.addObserver(model);
        this.model.setListener(this);
        this.uploader.setListener(this);
    }

    @Override
    public void runAction(int aciton){
        if(handler == null || !started) return;
        handler.post(new ActionTask(this, aciton));
    }

    @Override
    public void start(Context context, StatConfig config){
        // Only the first call takes effect, and started is set last, after all the settings are in
        // place.
        if(handler == null || started) return;
        if(StatDebug.enabled) {
            Log.d("TinyWaStatManager", config.toString());
        }
        this.model.setRetentionTime(config.getRetentionTime());
        this.uploader.setHost(config.getRequestHost());
        this.uploader.setAppName(config.getAppId());
        this.uploader.setContext(context);
        PublicParams.setContext(context);
        PublicParams.setSdkVersion(config.getSdkVersion());
        PublicParams.setLtValue(config.getLtValue());
        TinyWaUtil.setContext(context);
        this.cacheLimit = config.getCacheSize();
        this.flushInterval = config.getFlushInterval();
        if(StatDebug.enabled) {
            MonitorStats.init(context);
        }
        started = true;
    }

    @Override
    public void upload(String act, HashMap kvs){
        if(handler == null || !started) return;
        handler.post(new EventTask(this, kvs, act));
    }

    /**
     * Status codes from the file store and the flush action end here with no effect.
     */
    @Override
    public void onModelEvent(String act){

    }

    @Override
    public void onUploadFailed(String msg) {
        // A failure becomes an "ul" event with rst=0 and the message, cached and uploaded like any
        // other event.
        HashMap hashMap = new HashMap(2);
        hashMap.put("rst", "0");
        hashMap.put("info", msg);
        upload("ul", hashMap);
    }

    @Override
    public void onUploadSucceeded(int size) {
        HashMap hashMap = new HashMap();
        hashMap.put("rst", "1");
        hashMap.put("size", String.valueOf(size));
        if(StatDebug.enabled) {
            int total = MonitorStats.getEventCount();
            int saveCount = MonitorStats.getSaveCount();
            int uploadCount = MonitorStats.getGetCount();
            int cacheCount = cache.getTotalCount();
            Log.d("TinyWaStatManager","event count "+total+
                    " save count "+saveCount+
                    " get count "+uploadCount+
                    "cache count "+cacheCount);
            // The debug counters are attached only when saved events are at least as many as
            // fetched ones. Either way, MonitorStats counters are then reset with the current
            // cache total.
            if(saveCount >= uploadCount) {
                hashMap.put("ev_cnt", String.valueOf(total));
                hashMap.put("sv_cnt", String.valueOf(saveCount));
                hashMap.put("get_cnt", String.valueOf(uploadCount));
                hashMap.put("cch_cnt", String.valueOf(cacheCount));
                String local = total +
                        "," +
                        saveCount +
                        "," +
                        uploadCount +
                        "," +
                        cacheCount;
                MonitorStats.recordUploadSuccess(local);
            }
            MonitorStats.resetCounters(cacheCount);
        }
        upload("ul", hashMap);

    }

    @Override
    public void onResult(String info) {
        HashMap hashMap = new HashMap();
        hashMap.put("info_extra", info);
        // The event name upload cancels the pending flush timer in EventTask without re-arming it.
        upload("upload", hashMap);
    }
}
