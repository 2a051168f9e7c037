/*
 * Manages messages for position "2", which are shown as a lock-screen activity. It adds gates to
 * the base rules: the remote lock-screen switch and a local setting must both be on. The screen
 * must also be off and no lock-screen message may already be showing. Only then does the base
 * timing check run, and a message that passes is launched through LockScreenLauncher.
 */
package com.welvitix.android.module.message.manager;

import android.content.Context;
import android.os.PowerManager;

import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.lockscreen.LockScreenLauncher;
import com.welvitix.android.support.db.entity.MessageEntity;

public class LockScreenMessageManager extends MessageManager {

    /**
     * Set from outside through setLockScreenShowing and read by checkShowTime; volatile so a write
     * on one thread is seen by the next check on another.
     */
    private volatile boolean lockScreenShowing = false;

    public static LockScreenMessageManager getInstance() {
        return LockScreenMessageManager.InstanceHolder.INSTANCE;
    }

    public LockScreenMessageManager() {
        super();
    }

    @Override
    public String getPosition() {
        return "2";
    }

    @Override
    protected int checkMessageSwitch() {
        if(!MessageDisplay.isLockScreenEnabled()){
            MessageLogger.verbose("checkMessageSwitch [network switch off]");
            return 0;
        }
        // The setting defaults to true, so lock-screen messages stay on unless the preference is
        // stored as false.
        if(!SharedPrefsUtil.getBoolean4("key_switch_lock_screen", true)){
            MessageLogger.verbose("checkMessageSwitch [setting switch off]");
            return 0;
        }

        return super.checkMessageSwitch();
    }

    @Override
    protected int checkType(MessageEntity entity) {
        return super.checkType(entity);
    }

    @Override
    protected int checkShowTime(MessageEntity entity) {
        MessageLogger.verbose("checkShowTime [%s]", entity.toString());
        if(isLockScreenShowing()) {
            MessageLogger.verbose("checkShowTime [isLockScreenShowing]");
            return 0;
        }
        // Messages are held back while the screen is on, so they are only offered when the display
        // is off.
        if(((PowerManager)context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
            MessageLogger.verbose("checkShowTime [isScreenOn]");
            return 0;
        }
        return super.checkShowTime(entity);
    }

    @Override
    protected void handleMessage(MessageEntity message) {
        super.handleMessage(message);
        // The base handleMessage has an empty body, so launching the activity is the whole effect.
        LockScreenLauncher.startLockScreenActivity(context, message);
    }

    public boolean isLockScreenShowing() {
        return lockScreenShowing;
    }

    public void setLockScreenShowing(boolean lockScreenShowing) {
        this.lockScreenShowing = lockScreenShowing;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the shared
     * instance at that point.
     */
    static class InstanceHolder {
        static LockScreenMessageManager INSTANCE = new LockScreenMessageManager();
    }

}
