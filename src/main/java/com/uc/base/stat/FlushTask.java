/*
 * Timer callback that posts the flush action, so the save itself runs as an ActionTask.
 */
package com.uc.base.stat;

/**
 * 强制刷新任务，会将缓存日志写入文件，此处执行action是1
 */

class FlushTask implements Runnable {
    final StatManager manager;
    FlushTask(StatManager manager){
        this.manager = manager;
    }
    @Override
    public void run() {
        manager.runAction(1);
    }
}
