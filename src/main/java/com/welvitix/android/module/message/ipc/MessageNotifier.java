/*
 * Handles action bundles exchanged between processes. handleAction interprets the bundle directly
 * in the main process. In any other process it posts it to a serial executor, which notifies
 * MonitorManager TYPE_ACTION listeners. As a MonitorListener, onMonitorNotify sends the first
 * parameter through the same interpretation. Action value 1 is only logged; every other value is
 * ignored.
 */
package com.welvitix.android.module.message.ipc;

import android.os.Bundle;
import android.os.Parcelable;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.module.message.util.MessageLogger;

public class MessageNotifier implements MonitorManager.MonitorListener {
    public final static String TAG = MessageNotifier.class.getSimpleName();

    private static MessageNotifier instance;

    public static MessageNotifier getInstance() {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }

    @Override
    public int onMonitorNotify(int type, Parcelable p1, Parcelable p2) {
        MessageLogger.debug("monitorNotify %b", DeviceType.isMainProcess());
        // If only p2 is non-null, dispatchAction gets null, fails the Bundle check, and does
        // nothing.
        if (p1 != null || p2 != null) {
            dispatchAction(p1);
        }
        return 0;
    }

    private void dispatchAsync(Parcelable param) {
        // Runs on the shared serial executor, so actions from this process reach MonitorManager in
        // the order they were handed in.
        ThreadPools.getSerialExecutor().execute(() -> {
            MonitorManager.getInstance().notifyListeners(MonitorManager.TYPE_ACTION, param, null);
        });
    }

    private void dispatchAction(Parcelable param) {
        MessageLogger.debug("dispatchAction %b", DeviceType.isMainProcess());
        if (param instanceof Bundle) {
            // A missing "action" key reads as 0, which matches no case.
            int action = ((Bundle) param).getInt("action");
            switch (action) {
                case 1: {
                    MessageLogger.debug("channelProcessAlive");
                    break;
                }
            }
        }
    }

    public void handleAction(Parcelable param) {
        MessageLogger.verbose("action");
        if (param != null) {
            if (DeviceType.isMainProcess()) {
                dispatchAction(param);
            } else {
                dispatchAsync(param);
            }
        }
    }
}
