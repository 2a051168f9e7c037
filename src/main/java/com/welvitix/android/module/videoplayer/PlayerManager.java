/*
 * A lazily created, synchronized singleton that forwards lifecycle calls to the current
 * PlayerControl. Every method does nothing while no controller is set, and release() clears the
 * controller so later calls do nothing until setController is called again.
 */
package com.welvitix.android.module.videoplayer;

import com.welvitix.android.module.videoplayer.controller.PlayerControl;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class PlayerManager {

    private static PlayerManager instance;

    PlayerControl controller;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setController(PlayerControl controller) {
        if (this.controller != controller) {
            this.controller = controller;
        }
    }

    public void release() {
        if (controller != null) {
            controller.release();
            controller = null;
        }
    }

    public void pause() {
        if (controller != null) {
            // pause() acts only when the controller is full screen or completed, whereas suspend()
            // pauses regardless of state.
            if (controller.isFullScreen() || controller.isCompleted()) {
                controller.pause();
            }
        }
    }

    public void resume() {
        if (controller != null) {
            controller.start();
        }
    }

    public void suspend() {
        if (controller != null) {
            // Logs playing and prepared state before pausing, for tracing suspend calls.
            EasyFragmentLogger.log("suspendVideoPlayer start isPlaying %b isBufferingPlaying %b", controller.isPlaying(), controller.isPrepared());
            controller.pause();
        }
    }
}
