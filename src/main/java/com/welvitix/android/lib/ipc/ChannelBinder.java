/*
 * Service-side binder that hands out binders by class name, creating a new instance of a
 * registered class through its no-argument constructor on each getBinder call.
 */
package com.welvitix.android.lib.ipc;

import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import com.welvitix.aidl.RemoteChannel;
import com.welvitix.android.module.rism.RismObserverReceiver;

import java.util.Map;

public class ChannelBinder extends RemoteChannel.ServiceStub {
    /**
     * Maps class names to classes; only the classes registered here can be created for a remote
     * caller.
     */
    private static Map<String, Class<?>> CLASSES = new ArrayMap<>();

    static {
        CLASSES.put(RismObserverReceiver.ObserverStub.class.getName(), RismObserverReceiver.ObserverStub.class);
    }

    @Override
    public IBinder getBinder(String name) throws RemoteException {
        Class<?> clazz = CLASSES.get(name);
        if (clazz != null) {
            try {
                return (IBinder) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // An unknown name and a failed instantiation both return null.
        return null;
    }
}
