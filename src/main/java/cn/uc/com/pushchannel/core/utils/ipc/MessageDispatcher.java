/*
 * Queues IPCMessages onto a dedicated background HandlerThread. When each message is handled, it
 * goes to every receiver the registry lists for its type. Receivers therefore run one at a time,
 * in registration order, on that thread and never on the caller's.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;

/**
 * Ipc message dispatcher
 */
class MessageDispatcher implements Handler.Callback {

    private ReceiverRegistry registry = null;
    private Handler handler = null;
    private HandlerThread thread = null;

    public MessageDispatcher(ReceiverRegistry registry) {
        this.registry = registry;
        thread = new HandlerThread("IPCMessageDispatcher", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
     if (msg != null && msg.obj != null && msg.obj instanceof IPCMessage) {
            dispatchToReceivers((IPCMessage) msg.obj);
        }
        return true;
    }

    private void dispatchToReceivers(IPCMessage message) {

        // The registry creates receivers lazily, so the first message of a type may instantiate
        // receiver objects here. An unregistered type gives an empty list.
        ArrayList<MessageReceiver> receivers = registry.getReceivers(message.getType());
        for (MessageReceiver r : receivers) {
            r.onMessage(message);
        }
    }

    public void send(IPCMessage message) {
        sendDelayed(message, 0);
    }

    public void sendDelayed(IPCMessage message, long delayed) {
        if (message != null) {
            // A null message is ignored. A delay of 0 from send queues the message behind messages
            // that are already due.
            Message msg = handler.obtainMessage();
            msg.what = message.getType();
            msg.obj = message;
            handler.sendMessageDelayed(msg, delayed);
        }
    }

}
