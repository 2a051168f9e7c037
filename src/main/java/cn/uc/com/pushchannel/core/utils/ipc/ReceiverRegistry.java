/*
 * Process-wide table that maps message types to receiver class names and creates the receivers by
 * reflection when they are first needed. The constructor registers the two built-in handlers,
 * which unregisterReceiver refuses to remove. The registry also owns the MessageDispatcher that
 * reads this table during delivery. Registering, unregistering and fetching the dispatcher all
 * require the channel process and throw ChannelNotFoundException anywhere else.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.text.TextUtils;
import android.util.SparseArray;

import cn.uc.com.pushchannel.core.exception.ChannelNotFoundException;
import cn.uc.com.pushchannel.core.handler.BaseMessageHandler;
import cn.uc.com.pushchannel.core.handler.CommonChannelHandler;
import cn.uc.com.pushchannel.core.utils.b.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Ipc registry
 */
public class ReceiverRegistry {

    private static ReceiverRegistry instance = new ReceiverRegistry();

    /**
     * Cache of created receivers. getReceivers fills it, not registerReceiver.
     */
    private HashMap<String, MessageReceiver> receiversByName = new HashMap<String, MessageReceiver>();

    /**
     * For each type, the receiver names in registration order, which is also the delivery order.
     */
    private SparseArray<ArrayList<String>> namesByType = new SparseArray<ArrayList<String>>();

    private MessageDispatcher dispatcher = new MessageDispatcher(this);

    /**
     * Names held here are the built-ins that unregisterReceiver protects.
     */
    private Set<String> registeredNames = new HashSet<String>();

    public static ReceiverRegistry getInstance() {
        return instance;
    }

    private ReceiverRegistry() {
        String name = BaseMessageHandler.class.getCanonicalName();
        registeredNames.add(name);
        // Because the constructor calls registerReceiver, the singleton can only be created in the
        // channel process.
        registerReceiver(name, new int[]{IpcAction.IpcActionType.CORE_REGISTER, IpcAction.IpcActionType.CORE_UNREGISTER,
                IpcAction.IpcActionType.START_PROCESS});

        name = CommonChannelHandler.class.getCanonicalName();
        registeredNames.add(name);
        registerReceiver(name, new int[]{IpcAction.IpcActionType.CHANNEL_INIT, IpcAction.IpcActionType.CHANNEL_REFRESH,
                IpcAction.IpcActionType.CHANNEL_MESSAGE, IpcAction.IpcActionType.CHANNEL_MESSAGE_CLICK,
                IpcAction.IpcActionType.RECEIVER_ACTION });
    }


    public boolean registerReceiver(String name, int[] types) {
        if (!isChannelProcess()) {
            throw new ChannelNotFoundException("This method must invoked on Channel Process!");
        }

        // An empty name or an empty type list registers nothing and returns false.
        if (TextUtils.isEmpty(name) || types == null || types.length == 0) {
            return false;
        }


        for (int type : types) {
            ArrayList<String> names = namesByType.get(type);
            if (names == null) {
                names = new ArrayList<String>();
                namesByType.put(type, names);
            }

            // Duplicate registrations are ignored, so a name registered twice for type 5 is listed
            // once.
            if (!names.contains(name)) {
                names.add(name);
            }
        }

        return true;
    }


    public boolean unregisterReceiver(String name) {
        if (!isChannelProcess()) {
            throw new ChannelNotFoundException("This method must invoked on Channel Process!");
        }

        // Built-in names and empty names are refused with false.
        if (TextUtils.isEmpty(name) || registeredNames.contains(name)) {
            return false;
        }

        ArrayList<String> names = null;
        for (int i = 0, size = namesByType.size(); i < size; i++) {
            names = namesByType.valueAt(i);
            if (names != null && names.contains(name)) {
                names.remove(name);
            }
        }

        // Returns true only if a receiver object had already been created. A name that was
        // registered but never loaded is still removed from every type list, yet the call reports
        // false.
        return receiversByName.remove(name) != null;
    }

    public MessageDispatcher getDispatcher() {
        if (!isChannelProcess()) {
            throw new ChannelNotFoundException("This method must invoked on Channel Process!");
        }

        return dispatcher;
    }

    /**
     * 是否通道进程
     *
     * @return true, 通道进程; false, 非通道进程
     */
    private boolean isChannelProcess() {
        return ProcessUtils.getProcessType() == ProcessUtils.PROCESS_TYPE_CHANNEL;
    }


    private MessageReceiver loadReceiver(String name) {
        MessageReceiver receiver = null;
        try {
            // The class needs a public no-argument constructor. Any failure, or a class that is
            // not a MessageReceiver, yields null.
            Class receiverClass = Class.forName(name);
            Object object = receiverClass.newInstance();
            if (object instanceof MessageReceiver) {
                receiver = (MessageReceiver) object;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return receiver;
    }


    ArrayList<MessageReceiver> getReceivers(int type) {
        ArrayList<MessageReceiver> receivers = new ArrayList<MessageReceiver>();

        ArrayList<String> names = namesByType.get(type);

        if (names != null) {
            MessageReceiver receiver = null;
            for (String n : names) {
                receiver = receiversByName.get(n);
                // A name whose class cannot be loaded is skipped and tried again on the next
                // message, because nothing is cached for it.
                if (receiver == null) {
                    receiver = loadReceiver(n);
                }

                if (receiver != null) {
                    receiversByName.put(n, receiver);
                    receivers.add(receiver);
                }
            }
        }

        return receivers;
    }


}
