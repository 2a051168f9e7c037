/*
 * Sends message statistics to MessageStatReporter in the main process. report calls the reporter
 * directly when it is already running there. In any other process, report posts the entity and the
 * parameters to the MonitorManager listeners under TYPE_STAT on a serial executor. As a
 * MonitorListener, this class turns those notifications back into reports in onMonitorNotify.
 */
package com.welvitix.android.module.message.stat;

import android.os.Parcelable;
import android.os.Process;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.ipc.MonitorManager;
import com.welvitix.android.support.db.entity.MessageEntity;

public class MessageStatManager implements MonitorManager.MonitorListener {

    public static final String TAG = MessageStatManager.class.getSimpleName();

    private static MessageStatManager instance;

    /**
     * Lazily creates the single shared instance, checking again under the class lock so that two
     * threads racing here build only one.
     */
    public static MessageStatManager getInstance() {
        if (null == instance) {
            synchronized (MessageStatManager.class) {
                if (null == instance) {
                    instance = new MessageStatManager();
                }
            }
        }
        return instance;
    }

    @Override
    public int onMonitorNotify(int type, Parcelable p1, Parcelable p2) {

        MessageEntity messageEntity = null;
        if (p1 instanceof MessageEntity) {
            messageEntity = (MessageEntity) p1;
        }

        MessageStatParam statParam = null;
        if (p2 instanceof MessageStatParam) {
            statParam = (MessageStatParam) p2;
        }

        reportOnMainProcess(messageEntity, statParam);

        return 0;
    }

    private void reportOnMainProcess(MessageEntity messageEntity, MessageStatParam statParam) {
        // With no stat param nothing is reported; the entity may be null, for example when it
        // comes from report(statParam).
        if (null != statParam) {
            MessageLogger.debug("statOnMainProcess pid:" + Process.myPid() + " " + statParam);

            MessageStatReporter.reportActionWithCode(statParam.action, statParam.label, statParam.code, statParam.info, messageEntity);
        }
    }

    private void reportViaMainProcess(final MessageEntity messageEntity, MessageStatParam statParam) {
        // The serial executor keeps cross-process notifications in the order report was called,
        // and keeps the caller's thread free.
        ThreadPools.getSerialExecutor().execute(() ->
                MonitorManager.getInstance().notifyListeners(MonitorManager.TYPE_STAT, messageEntity, statParam));
    }

    public void report(MessageEntity messageEntity, MessageStatParam statParam) {
        MessageLogger.debug("stat " + statParam);
        if (DeviceType.isMainProcess()) {
            reportOnMainProcess(messageEntity, statParam);
        } else {
            reportViaMainProcess(messageEntity, statParam);
        }
    }

    public void report(MessageStatParam statParam) {
        report(null, statParam);
    }
}
