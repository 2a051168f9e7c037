/*
 * A base class for holders of listeners, which are kept in a list guarded by locking on the list
 * itself. Adding ignores null and any listener already present by equals. Subclasses that read
 * listeners hold the same lock, as NetworkMonitor does.
 */
package com.welvitix.android.support.network;

import java.util.ArrayList;

public abstract class ListenerRegistry<T>
{
    protected final ArrayList<T> listeners = new ArrayList<T>();

    public void addListener(T listener)
    {
        if (listener != null)
        {
            synchronized (listeners)
            {
                if (!listeners.contains(listener))
                {
                    listeners.add(listener);
                }
            }
        }
    }

    public void clearListeners()
    {
        synchronized (listeners)
        {
            listeners.clear();
        }
    }
}
