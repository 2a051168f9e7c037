/*
 * Fan-out point holding the registered ReleaseStatusListeners and forwarding each progress,
 * failure or success call to each of them in registration order. Every access to the list locks on
 * the list itself, so adding and dispatching from different threads do not interleave. Null
 * listeners are rejected, a listener already present is not added twice, and there is no way to
 * remove one.
 */
package com.welvitix.android.module.release.listener;

import com.welvitix.android.module.release.PictureReleaseManager;
import com.welvitix.android.module.release.bean.ReleaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布相关的监听器分发器
 */

public class ReleaseListenerDispatcher {
    /**
     * ArrayList keeps registration order; it is only touched inside synchronized blocks on itself.
     */
    private List<PictureReleaseManager.ReleaseStatusListener> listeners = null;
    private static ReleaseListenerDispatcher instance = null;

    private ReleaseListenerDispatcher() {
        listeners = new ArrayList<>();
    }

    public static ReleaseListenerDispatcher getInstance() {
        if (instance == null) {
            synchronized (ReleaseListenerDispatcher.class) {
                if (instance == null) {
                    instance = new ReleaseListenerDispatcher();
                }
            }
        }

        return instance;
    }

    /**
     * Duplicate detection relies on contains, so a listener counts as present when equals matches
     * an existing entry.
     */
    public synchronized void addListener(PictureReleaseManager.ReleaseStatusListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("The listener is null.");
        }
        synchronized (listeners) {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }


    }

    /**
     * Listeners run while the list lock is held, so an addListener from another thread waits until
     * the loop finishes.
     */
    public void dispatchProgress(ReleaseInfo releaseInfo, int currentProgress, int maxProgress) {
        synchronized (listeners) {
            for (PictureReleaseManager.ReleaseStatusListener listener : listeners) {
                listener.onProgress(releaseInfo, currentProgress, maxProgress);
            }
        }
    }

    /**
     * Each listener gets the same error code and message in turn.
     */
    public void dispatchFailure(ReleaseInfo releaseInfo, int errorCode, String msg) {
        synchronized (listeners) {
            for (PictureReleaseManager.ReleaseStatusListener listener : listeners) {
                listener.onFailure(releaseInfo, errorCode, msg);
            }
        }
    }

    /**
     * Called with the map entry from PictureReleaseManager, which may be null if the id was never
     * stored.
     */
    public void dispatchSuccess(ReleaseInfo releaseInfo) {
        synchronized (listeners) {
            for (PictureReleaseManager.ReleaseStatusListener listener : listeners) {
                listener.onSuccess(releaseInfo);
            }
        }
    }
}
