/*
 * Hands out one instance, whose HandlerThread starts at construction.
 */
package com.welvitix.android.lib.core;

import android.os.HandlerThread;

/**
 * Owns the background thread the stat services work on; stop ends it, and the next getInstance
 * starts a new one.
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final HandlerThread thread;

    private ServiceManager() {
        thread = new HandlerThread("ServiceManager");
        thread.start();
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void stop() {
        synchronized (ServiceManager.class) {
            // Only the current instance clears the field, so stopping an older instance never
            // drops a newer one.
            if (instance == this) {
                instance = null;
            }
        }
        // quitSafely lets messages already due run before the thread ends; later ones are dropped.
        thread.quitSafely();
    }
}
