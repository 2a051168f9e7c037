/*
 * Callbacks fired by NetworkMonitor: a change with the new type, or a loss of connectivity.
 */
package com.welvitix.android.support.network;

public interface NetworkListener
{
    /**
     * @param networkType 网络类型
     */
    void onNetworkChanged(String networkType);

    void onNetworkLost();
}
