/*
 * Drains a priority queue of MessageEntity objects on one dedicated background thread. For each
 * message it reports "msg_trigger", packs the id and type into a MessageParcel, and notifies
 * TYPE_MESSAGE listeners through MonitorManager. The queue has no comparator, so entities are
 * taken in their natural ordering and must be comparable with each other. The thread never exits,
 * and it pauses 100 ms after each message.
 */
package com.welvitix.android.module.message.ipc;

import android.os.Process;
import android.os.SystemClock;

import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.stat.MessageStatManager;
import com.welvitix.android.module.message.stat.MessageStatParam;
import com.welvitix.android.support.db.entity.MessageEntity;

import java.util.concurrent.PriorityBlockingQueue;

public class MessagePerformer implements  Runnable {
    private static MessagePerformer instance = null;

    private final PriorityBlockingQueue<MessageEntity> queue = new PriorityBlockingQueue<>();

    /**
     * Each construction starts another consumer thread; getInstance keeps this to one per process.
     */
    public MessagePerformer() {
        Thread thread = new Thread(this);
        thread.setName("perform-Message");
        thread.start();
    }

    public static MessagePerformer getInstance() {
        if (instance == null) {
            synchronized (MessagePerformer.class) {
                if (instance == null) {
                    instance = new MessagePerformer();
                }
            }
        }
        return instance;
    }

    public void enqueue(MessageEntity entity) {
        queue.add(entity);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Interrupts while waiting are swallowed and the loop simply waits again.
        while (true) {
            MessageEntity message = null;
            try {
                message = queue.take();
            } catch (InterruptedException e) {
                continue;
            }
            // Catching per message keeps one failing notification from ending the consumer thread.
            try {
                performMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The fixed pause limits delivery to roughly ten messages per second, however full the
            // queue is.
            SystemClock.sleep(100);
        }
    }

    private void performMessage(MessageEntity message) {
        MessageLogger.verbose("performMessage [message:%s]", message);
        MessageStatManager.getInstance().report(message, MessageStatParam.build("none_dau", "msg_trigger"));
        MessageParcel parcel = new MessageParcel(message.id, message.type);
        MonitorManager.getInstance().notifyListeners(MonitorManager.TYPE_MESSAGE, parcel, null);
    }
}
