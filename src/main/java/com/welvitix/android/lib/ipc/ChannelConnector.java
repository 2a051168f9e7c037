/*
 * Client side of the channel: each ChannelConnector registers with a process-wide
 * ConnectionManager, which binds to ChannelService through the application context and keeps the
 * resulting RemoteChannel. Callers run connect(), wait for onConnected, then pass a class to
 * getBinder to get a binder that the service creates from that class's name. Connectors that
 * register while a binding is pending are queued and notified together once the service connects.
 * disconnect() only removes the connector from that callback list.
 */
package com.welvitix.android.lib.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.welvitix.aidl.RemoteChannel;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.service.ChannelService;

import java.util.ArrayList;

public class ChannelConnector {

    public interface ConnectionCallback {
        void onConnected(ChannelConnector connection);
    }

    private ConnectionCallback listener = null;

    public ChannelConnector() {
    }

    public ChannelConnector(ConnectionCallback listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onConnected(this);
        }
    }

    /**
     * Returns null until the service has connected, and also when the remote call throws
     * RemoteException.
     */
    public IBinder getBinder(Class<?> clazz) {
        return ConnectionManager.getInstance().getBinder(clazz);
    }

    public ChannelConnector connect() {
        ConnectionManager.getInstance().bind(AppContextProvider.getContext(), this);
        return this;
    }

    /**
     * Notified clients stay in the list, so a connector is notified again on every later service
     * connection until it disconnects.
     */
    public void disconnect() {
        ConnectionManager.getInstance().unregister(this);
    }

    private static class ConnectionManager {
        private static ConnectionManager instance = null;

        private ArrayList<ChannelConnector> clients = new ArrayList<>();
        private RemoteChannel binder = null;
        /**
         * Stays true while a bindService request is outstanding, so repeated bind calls do not
         * start a second binding; it is cleared on connect and on disconnect.
         */
        private volatile boolean connecting = false;

        public static ConnectionManager getInstance() {
            if (instance == null) {
                synchronized (ConnectionManager.class) {
                    if (instance == null) {
                        instance = new ConnectionManager();
                    }
                }
            }
            return instance;
        }

        public void bind(Context context, ChannelConnector client) {
            // Already connected: this client is notified at once and is not added to the pending
            // list.
            if (binder != null) {
                client.notifyListener();
                return;
            }

            synchronized (clients) {
                if (!clients.contains(client)) {
                    clients.add(client);
                }
            }

            // A binding is already under way; the client was queued above and notifyClients will
            // reach it.
            if (connecting) {
                return;
            }

            connecting = true;
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent();
            intent.setClass(appContext, ChannelService.class);
            appContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Once the binder is cleared, the next bind call binds again, and every client
                    // still in the list is notified when that binding connects.
                    binder = null;
                    connecting = false;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    binder = RemoteChannel.ServiceStub.asInterface(service);
                    connecting = false;
                    notifyClients();
                }
            }, Context.BIND_AUTO_CREATE);
        }

        private synchronized void notifyClients() {
            synchronized (clients) {
                for (ChannelConnector client : clients) {
                    client.notifyListener();
                }
            }
        }


        public void unregister(ChannelConnector client) {
            synchronized (clients) {
                if (clients.contains(client)) {
                    clients.remove(client);
                }
            }
        }

        public IBinder getBinder(Class<?> clazz) {
            try {
                if (binder != null) {
                    return binder.getBinder(clazz.getName());
                }
            } catch (RemoteException e) {
            }
            return null;
        }
    }
}
