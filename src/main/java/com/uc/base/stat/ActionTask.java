/*
 * Runs one of two numbered jobs on the stat handler thread. Action 1 writes the in-memory event
 * counts to an encoded file and clears them only after a good write. Action 2 loads the unexpired
 * files and hands their decoded text to the uploader. Any other number does nothing.
 */
package com.uc.base.stat;

import android.util.Log;

import com.uc.base.filelog.MonitorStats;

import java.util.List;

/**
 * 日志操作任务，根据不同的action执行刷新或上传
 */

class ActionTask implements Runnable{
    final StatManager manager;
    final int action;
    ActionTask(StatManager manager, int action){
        this.manager = manager;
        this.action = action;
    }
    @Override
    public void run() {
        switch (action){
            case 1:
                if(StatDebug.enabled) {
                    Log.d("TinyWaStatManager", "action flush");
                }
                // The class-wide lock is shared with the upload action, so saving and loading
                // files never interleave. saveEvents gets a copy from getCounts, and a failed save
                // leaves the counts in place for the next flush.
                synchronized (StatManager.class) {
                    //保存到文件并且清空当前日志,保存成功后才会执行
                    if(manager.model.saveEvents(manager.cache.getCounts())){
                        manager.onModelEvent("mdl_sf_suc");
                        //清空
                        manager.cache.clear();

                    } else {
                        // saveEvents also returns false for an empty cache, and this check keeps
                        // that ordinary case from being reported as a failure.
                        if(!manager.cache.getCounts().isEmpty()) {
                            manager.onModelEvent("mdl_sf_fail");
                        }
                        if(StatDebug.enabled) {
                            Log.e("TinyWaStatManager", "save to file fail!!!");
                        }

                    }
                }
                break;

            case 2:
                if(StatDebug.enabled) {
                    Log.d("TinyWaStatManager", "action upload");
                }
                synchronized (StatManager.class) {
                    // isEnabled serves as a busy flag, set just below, so an upload action that
                    // arrives while one is marked running returns without loading any files.
                    if (manager.uploader.isUploadThrottled() || manager.uploader.isEnabled()) {
                        if(StatDebug.enabled) {
                            Log.d("TinyWaStatManager", "limit by time or uploading now");
                        }
                        return;
                    }

                    manager.uploader.setEnabled(true);

                    List list = manager.model.loadUploadData();
                    if (list != null && !list.isEmpty()) {
                        if(StatDebug.enabled) {
                            MonitorStats.recordGetCount(list);
                        }
                        manager.uploader.upload(list);
                    } else {
                        if(StatDebug.enabled) {
                            Log.d("TinyWaStatManager", "upload list from file is empty");
                        }
                    }

                    manager.uploader.setEnabled(false);
                }
                break;

            default:
                break;
        }
    }
}
