/*
 * Receives message notifications from MonitorManager and turns each one into dispatcher calls.
 * initialize registers MessageStatManager for TYPE_STAT and this object for TYPE_MESSAGE, both at
 * priority 2. It then adds the notify and lock-screen dispatchers and queues a loadMessages sweep.
 * Every incoming MessageParcel id is looked up in MessageRepository on one background thread,
 * reported as "msg_notify", and cloned to each dispatcher whose position matches. Lookups,
 * dispatches and the start and stop sweeps all share one single-thread executor, so they run
 * strictly in the order they were submitted.
 */
package com.welvitix.android.module.message.ipc;

import android.os.Parcelable;

import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.module.message.MessageRepository;
import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.module.message.manager.MessageDispatcher;
import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.stat.MessageStatManager;
import com.welvitix.android.module.message.stat.MessageStatParam;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.network.ListenerRegistry;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageMonitor extends ListenerRegistry<MessageDispatcher> implements MonitorManager.MonitorListener {
    public static final String TAG = MessageMonitor.class.getSimpleName();

    /**
     * One worker thread serializes every task, so a loadMessages sweep queued by notifyStart
     * completes before any dispatch queued after it starts.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that creation happen once.
     */
    static class InstanceHolder {
        static MessageMonitor INSTANCE = new MessageMonitor();
    }

    public static MessageMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void initialize() {
        MessageLogger.verbose("MessageMonitor.initialize");
        MonitorManager.getInstance().registerListener(MonitorManager.TYPE_STAT, MessageStatManager.getInstance(),
                2);
        MonitorManager.getInstance().registerListener(MonitorManager.TYPE_MESSAGE, this,
                2);
        addListener(NotifyMessageManager.getInstance());
        addListener(LockScreenMessageManager.getInstance());
        // Dispatchers are added before this call, so the loadMessages sweep reaches both of them.
        notifyStart();
    }

    @Override
    public int onMonitorNotify(final int type, final Parcelable param1, Parcelable param2) {
        MessageLogger.verbose("MessageMonitor.monitorNotify [type:%s, param:%s]", type, param1);
        final MessageParcel message = (MessageParcel) param1;
        if (message != null && message.id > 0) {
            // The repository lookup and the dispatch run on the executor, not on the notifying
            // thread.
            execute(() -> {
                MessageEntity entity =
                        MessageRepository.getInstance().getMessageById(message.id);
                if (entity != null) {
                    MessageLogger.verbose("MessageMonitor.monitorNotify [message:%s]", entity);
                    MessageStatManager.getInstance().report(entity, MessageStatParam.build("none_dau", "msg_notify"));
                    try {
                        // Every dispatcher is checked against every position of the entity, so a
                        // position listed twice delivers two clones. The first exception ends the
                        // remaining deliveries and is reported as "msg_fail" with code 107 and the
                        // stack trace.
                        for (MessageDispatcher listener : listeners) {
                            for (String position : entity.getMessagePosition()) {
                                // each matching dispatcher gets its own copy of the entity
                                if (listener.getPosition().equals(position)) {
                                    listener.dispatchMessage(entity.clone());
                                }
                            }
                        }
                    } catch (Exception e) {
                        EasyFragmentLogger.logThrowable(e);
                        MessageStatManager.getInstance().report(entity, MessageStatParam.build("none_dau", "msg_fail", 107, ExceptionUtils.getStackTraceString(e)));
                    }
                } else {
                    MessageLogger.verbose("MessageMonitor.monitorNotify [null message]");
                }
            });
        }
        return 0;
    }

    public void notifyStart() {
        // Asks each dispatcher to load its messages, holding the listeners lock for the whole
        // pass.
        execute(() -> {
            synchronized (listeners) {
                for (Iterator<MessageDispatcher> it = listeners.iterator(); it.hasNext(); ) {
                    it.next().loadMessages();
                }
            }
        });
    }

    public void notifyStop() {
        // Same pass as notifyStart but calls processAll, queued behind any earlier tasks.
        execute(() -> {
            synchronized (listeners) {
                for (Iterator<MessageDispatcher> iterator = listeners.iterator(); iterator.hasNext(); ) {
                    iterator.next().processAll();
                }
            }
        });
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
