/*
 * A process-wide singleton holds the registered masks and fans each action out to all of them. Two
 * preference flags record the guides' progress. isEnabled is true only while at least one listener
 * is registered, so callers can skip dispatching when no mask is up.
 */
package com.welvitix.android.common.manager;

import android.view.View;

import com.welvitix.android.lib.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide masks: whether a guide is still to be shown, and the actions of the float ball and its
 * menu handed to the guide mask on screen while one is registered.
 */
public class ActionDispatcher {

    /**
     * A mask on screen that takes the guided actions: actionType 2 closes the menu, 3 drags the
     * ball to the close area; source 2 is a click or drag of the user, 1 the float ball itself.
     */
    public interface OnMaskActionListener {
        void onMaskAction(int actionType, int source, View maskView);
    }

    private static final String KEY_FLOAT_GUIDE_FINISHED = "key_has_finished_float_ball_guide_mask";
    private static final String KEY_FOLLOW_GAME_GUIDE_SHOWN = "key_has_shown_follow_game_guide_mask";

    private static ActionDispatcher instance;

    /**
     * Guarded by this object's lock; dispatch only reads a copy of it.
     */
    private final List<OnMaskActionListener> listeners = new ArrayList<>();

    public static synchronized ActionDispatcher getInstance() {
        if (instance == null) {
            instance = new ActionDispatcher();
        }
        return instance;
    }

    public synchronized void addListener(OnMaskActionListener listener) {
        // A listener added twice is kept once, so one remove always drops it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(OnMaskActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * True while a guide mask is on screen.
     */
    public synchronized boolean isEnabled() {
        return !listeners.isEmpty();
    }

    public void dispatch(int actionType, int source, View view) {
        List<OnMaskActionListener> targets;
        synchronized (this) {
            // The copy is taken under the lock and the listeners are called outside it. A listener
            // may then remove itself, or add another, during the callback without disturbing the
            // loop.
            targets = new ArrayList<>(listeners);
        }
        // Listeners run in the order they were added.
        for (OnMaskActionListener listener : targets) {
            listener.onMaskAction(actionType, source, view);
        }
    }

    /**
     * The float ball has come up: type 1 from the ball itself.
     */
    public void dispatch() {
        dispatch(1, 1, null);
    }

    /**
     * True until the float ball guide has been walked through once.
     */
    public boolean shouldShowFloatGuide() {
        // Missing means false, so this is true on a fresh install until finishMask runs.
        return !SharedPrefsUtil.getBoolean(KEY_FLOAT_GUIDE_FINISHED, false);
    }

    public void finishMask() {
        // The flag is written once and nothing here clears it.
        SharedPrefsUtil.saveBoolean(KEY_FLOAT_GUIDE_FINISHED, true);
    }

    /**
     * True until the follow-game guide mask has been shown.
     */
    public boolean shouldShowGuideMask() {
        return !SharedPrefsUtil.getBoolean(KEY_FOLLOW_GAME_GUIDE_SHOWN, false);
    }
}
