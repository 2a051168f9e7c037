/*
 * Relays monitor events of three types (message, stat, action) to listeners ordered by priority,
 * and carries them from a channel process to the main process. Each process calls init once. The
 * main process registers a broadcast receiver, while a channel process registers one forwarding
 * listener per type that turns each notification into a package-scoped broadcast. In the main
 * process, the receiver feeds each received broadcast back into notifyListeners, so the main
 * process's own listeners run. Each type owns one list, which is locked during both registration
 * and notification.
 */
package com.welvitix.android.module.message.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.AppContextProvider;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.ArrayList;
import java.util.List;

public class MonitorManager {
    public final static String TAG = MonitorManager.class.getSimpleName();

    /**
     * Each constant below takes the current count and then bumps it, so the types are 0, 1 and 2
     * and TYPE_COUNT ends at 3. The types double as indexes into listenerLists.
     */
    public static int TYPE_COUNT = 0;
    public final static int TYPE_MESSAGE = TYPE_COUNT++;
    public final static int TYPE_STAT = TYPE_COUNT++;
    public final static int TYPE_ACTION = TYPE_COUNT++;

    private static MonitorManager instance = null;

    static class ListenerEntry {
        int priority;
        MonitorListener listener;

        public ListenerEntry(MonitorListener listener, int priority) {
            this.priority = priority;
            this.listener = listener;
        }
    }

    /**
     * Returning 1 stops notifyListeners from calling the remaining listeners of that type; any
     * other value lets it go on.
     */
    public interface MonitorListener {
        int onMonitorNotify(int type, Parcelable p1, Parcelable p2);
    }

    private Context context;
    private boolean registered;
    /**
     * There is one list per type, indexed by type, kept in descending priority so the tail holds
     * the lowest priority.
     */
    private List<ArrayList<ListenerEntry>> listenerLists;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EasyFragmentLogger.info("MonitorManager.onReceive, Intent:%s", intent);
            // Only the monitor action is dispatched; any other intent reaching this receiver is
            // ignored.
            if (intent != null && TextUtils.equals("tictac.intent.action.IPC_MONITOR_NOTIFY", intent.getAction())) {
                dispatchIntent(intent);
            }
        }
    };

    /**
     * This forwarder packs the type and both parcelables into a broadcast limited to this app's
     * package, and the main process's receiver replays it. It returns 0, so listeners after it in
     * the same list still run. It uses the context stored by init.
     */
    private MonitorListener listener = new MonitorListener() {
        @Override
        public int onMonitorNotify(int type, Parcelable p1, Parcelable p2) {
            EasyFragmentLogger.info("MonitorManager.monitorNotify type:%s", type);
            Intent intent = new Intent("tictac.intent.action.IPC_MONITOR_NOTIFY");
            intent.setPackage(AppContextProvider.getContext().getPackageName());
            intent.putExtra("extra_type", type);
            intent.putExtra("extra_param1", p1);
            intent.putExtra("extra_param2", p2);
            context.sendBroadcast(intent);
            return 0;
        }
    };

    private MonitorManager() {
        context = null;
        registered = false;
        listenerLists = null;

        // A list is created up front for every type, so listenerLists.get(type) returns a list for
        // any in-range type.
        listenerLists = new ArrayList<>(TYPE_COUNT);
        for (int i = 0; i < TYPE_COUNT; ++i) {
            listenerLists.add(new ArrayList());
        }
    }

    public static MonitorManager getInstance() {
        if (instance == null) {
            synchronized (MonitorManager.class) {
                if (instance == null) {
                    instance = new MonitorManager();
                }
            }
        }
        return instance;
    }

    /**
     * A missing extra_type yields -1, which notifyListeners rejects as out of range, so such a
     * broadcast does nothing.
     */
    private void dispatchIntent(Intent intent) {
        try {
            notifyListeners(
                intent.getIntExtra("extra_type", -1),
                intent.getParcelableExtra("extra_param1"),
                intent.getParcelableExtra("extra_param2")
            );
        } catch (Throwable e) {
            // errors of a single broadcast are ignored
        }
    }

    /**
     * Priority 2 decides where this forwarder sits among the other listeners of each type; see
     * addListenerToList for the ordering.
     */
    private void registerDefaults() {
        registerListener(TYPE_MESSAGE,
                listener, 2);
        registerListener(TYPE_STAT,
                listener, 2);
        registerListener(TYPE_ACTION,
                listener, 2);
    }

    /**
     * Only the first call has effect; later calls, even with another context, are ignored. A
     * process that is neither main nor channel only records the context.
     */
    public void init(Context context) {
        if (!registered) {
            synchronized (this) {
                if (!registered) {
                    registered = true;
                    this.context = context;
                    if (DeviceType.isMainProcess()) {
                        IntentFilter filter = new IntentFilter("tictac.intent.action.IPC_MONITOR_NOTIFY");
                        if (Build.VERSION.SDK_INT >= 33) {
                            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            // only senders holding the app's signature permission reach it
                            context.registerReceiver(receiver, filter,
                                    context.getPackageName() + ".permission.IPC_MONITOR", null);
                        }
                    } else if (DeviceType.isChannelProcess()) {
                        registerDefaults();
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null listener, an out-of-range type, or a listener already in that
     * type's list.
     */
    public boolean registerListener(int type, MonitorListener listener, int priority) {
        boolean ret = false;
        if (null != listener && type > -1 && type < TYPE_COUNT) {
            List<ListenerEntry> listenerList = listenerLists.get(type);
            if (null != listenerList) {
                synchronized (listenerList) {
                    ret = addListenerToList(listenerList, listener, priority);
                }
            }
        }
        return ret;
    }

    /**
     * Listeners are called from the end of the list towards the start, that is lowest priority
     * first, stopping right after one returns 1. The result is the last status seen, or 0 for an
     * empty list or an out-of-range type. Example: priorities [3,2,1] are called as 1, 2, 3 unless
     * one returns 1.
     */
    public int notifyListeners(int type, Parcelable p1, Parcelable p2) {
        int status = 0;
        if (type > -1 && type < TYPE_COUNT) {
            List<ListenerEntry> listenerList = listenerLists.get(type);
            synchronized (listenerList) {
                if (!listenerList.isEmpty()) {
                    ListenerEntry entry = null;
                    for (int i = listenerList.size() - 1; status != 1 && i >= 0; --i) {
                        entry = listenerList.get(i);
                        EasyFragmentLogger.info("MonitorManager.trigger %s", entry.listener.getClass().getSimpleName());
                        status = entry.listener.onMonitorNotify(type, p1, p2);
                    }
                }
            }
        }
        return status;
    }

    /**
     * The insertion index ends as the count of entries with strictly higher priority, keeping the
     * list in descending order. A new entry lands ahead of equal ones, so it is called after them.
     * Example: list [3,1] plus priority 1 gives basis 1 and [3,1new,1old]. A duplicate ends the
     * scan and nothing is inserted.
     */
    private boolean addListenerToList(List<ListenerEntry> list, MonitorListener listener, int priority) {
        boolean ret = false;
        ListenerEntry entry = null;

        int basis = list.size();
        int i = basis - 1;
        boolean shouldInsert = true;

        for (; i >= 0; --i) {
            entry = list.get(i);

            if (entry.listener == listener) {
                shouldInsert = false;
                break;
            }

            if (priority >= entry.priority) {
                --basis;
            }
        }

        if (shouldInsert) {
            list.add(basis, new ListenerEntry(listener, priority));
            ret = true;
        }

        return ret;
    }
}
