/*
 * Records one event on the handler thread. It cancels the pending timed flush, tags the map with
 * the event name under ev_ac and adds it to the cache. It then flushes at once if the cache holds
 * cacheLimit distinct keys, or otherwise re-arms the flush timer. The caller's map itself receives
 * the ev_ac entry.
 */
package com.uc.base.stat;

import android.util.Log;

import com.uc.base.filelog.MonitorStats;

import java.util.HashMap;

/**
 * 事件任务，发送本地日志到保存类,只有所需的handler和statCache存在执行才有意义
 */

class EventTask implements Runnable {
    final StatManager manager;
    final HashMap values;
    final String event;

    EventTask(StatManager manager, HashMap values, String event){
        this.manager = manager;
        this.values = values;
        this.event = event;
    }

    @Override
    public void run() {
        if(StatDebug.enabled) {
            MonitorStats.recordEvent();
        }
        if (manager.handler != null && values != null) {
            //每次接收到事件都移除最近的一次强制刷新的定时任务
            manager.handler.removeCallbacks(manager.flushTask);

            //添加事件标记
            values.put("ev_ac", event);

            //得到当前的日志缓存条数
            int count = manager.cache.addEvents(values);

            //条数足够了，通知行为类将日志转存文件,清空内存日志，否则将加入普通的flush定时任务
            if(count >= manager.cacheLimit){
                manager.runAction(1);
            }else{
                // Events named model or upload cancel the pending flush above but do not re-arm
                // it.
                if(manager.handler != null &&
                        !event.equals("model") &&
                        !event.equals("upload")){
                    // flushInterval is in seconds, so the default 15 gives a 15000 ms delay, which
                    // every later event restarts.
                    manager.handler.postDelayed(manager.flushTask, manager.flushInterval * 1000);
                }
            }
        }else{
            if(StatDebug.enabled) {
                Log.e("TinyWaStatManager", "handler is null ? " + (manager.handler == null));
                Log.e("TinyWaStatManager", "values is null ? " + (values == null));
            }
        }
    }
}
