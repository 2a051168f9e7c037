/*
 * A process-wide singleton that stores the current network type string and pushes changes to
 * registered NetworkListeners. Its constructor reads the type once and registers a receiver for
 * connectivity broadcasts. On each broadcast it rereads the type, stores it, and then notifies
 * listeners of a loss when the type equals NetworkUtil.TYPE_NONE, or of a change otherwise.
 * Because the receiver is registered without a handler, the broadcasts and therefore the listener
 * callbacks arrive on the main thread.
 */
package com.welvitix.android.support.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NetworkUtil;

public class NetworkMonitor extends ListenerRegistry<NetworkListener>
{
    public String getNetworkType()
    {
        return networkType;
    }

    public void setNetworkType(String networkType)
    {
        this.networkType = networkType;
    }

    /**
     * hasNetwork reads this field. It can also be overwritten through setNetworkType, so values
     * other than NetworkUtil's may appear.
     */
    protected String networkType;
    private static NetworkMonitor instance = null;

    private NetworkMonitor()
    {
        networkType = NetworkUtil.getNetworkType(AppContextProvider.getContext());
        // The system's connectivity broadcasts keep the type current and reach the listeners.
        AppContextProvider.getContext().registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String type = NetworkUtil.getNetworkType(context);
                setNetworkType(type);
                if (NetworkUtil.TYPE_NONE.equals(type))
                {
                    notifyNetworkLost();
                } else
                {
                    notifyNetworkChanged(type);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Double-checked creation means the first caller builds the instance, and with it registers
     * the receiver. Monitoring therefore starts only when getInstance is first called.
     */
    public static NetworkMonitor getInstance()
    {
        if (instance == null)
        {
            synchronized (NetworkMonitor.class)
            {
                if (instance == null)
                {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the listeners lock only while copying the listeners; callbacks run on the copy, so a
     * listener may call addListener from inside its callback.
     */
    public void notifyNetworkChanged(String networkType)
    {
        List<NetworkListener> snapshot;
        synchronized (listeners)
        {
            snapshot = new ArrayList<NetworkListener>(listeners);
        }
        for (NetworkListener listener : snapshot)
        {
            listener.onNetworkChanged(networkType);
        }
    }

    /**
     * Uses the same snapshot approach as notifyNetworkChanged, so listeners may register from
     * inside onNetworkLost.
     */
    public void notifyNetworkLost()
    {
        List<NetworkListener> snapshot;
        synchronized (listeners)
        {
            snapshot = new ArrayList<NetworkListener>(listeners);
        }
        for (NetworkListener listener : snapshot)
        {
            listener.onNetworkLost();
        }
    }

    /**
     * @return true 网络正常
     */
    public boolean hasNetwork()
    {
        // Only the exact string "nonet" counts as no network, so a null type counts as having a
        // network.
        return !"nonet".equals(networkType);
    }
}
