/*
 * Keeps one process-wide list of release listeners and passes each progress, failure or success
 * event to every registered listener in the order they were added. Adding and notifying both lock
 * the list itself, so a listener cannot be added while a notification loop is going through it.
 */
package com.welvitix.android.module.ve.release2;

import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
    private static ListenerRegistry instance = null;
    /**
     * addListener keeps duplicates out, and nothing in this class removes an entry, so a listener
     * stays registered for the life of the process.
     */
    private List<VideoReleaseManager.ReleaseListener> listeners = new ArrayList<>();

    private ListenerRegistry() {

    }

    public static ListenerRegistry getInstance() {
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException for null; adding a listener that is already in the list (by
     * equals) does nothing.
     */
    public synchronized void addListener(VideoReleaseManager.ReleaseListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void notifyProgress(VideoReleaseInfo videoReleaseInfo, int process, int maxProgress) {
        synchronized (listeners) {
            // Each callback runs on the thread that called notify; VideoReleaseManager posts these
            // calls to the main handler.
            for (VideoReleaseManager.ReleaseListener listener : listeners) {
                listener.onProgress(videoReleaseInfo, process, maxProgress);
            }
        }
    }

    public void notifyFail(VideoReleaseInfo videoReleaseInfo, int code, String msg) {
        synchronized (listeners) {
            for (VideoReleaseManager.ReleaseListener listener : listeners) {
                listener.onFail(videoReleaseInfo, code, msg);
            }
        }
    }

    public void notifySuccess(VideoReleaseInfo videoReleaseInfo) {
        synchronized (listeners) {
            for (VideoReleaseManager.ReleaseListener listener : listeners) {
                listener.onSuccess(videoReleaseInfo);
            }
        }
    }
}
