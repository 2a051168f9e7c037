/*
 * Receives foreground-app changes relayed by RismManager, logs the new package and passes each
 * non-empty package name to the float ball controller's game-foreground hook.
 */
package com.welvitix.android.module.rism;

import android.text.TextUtils;

import com.welvitix.android.support.record.floatwindow.FloatBallController;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class FgAppReporter implements RismManager.FgAppObserver {
    @Override
    public void onFgAppChanged(String currFgPkgName, String revFgPkgName, long prevFgAppTime) {
        EasyFragmentLogger.debug("currFgPkgName = %s", currFgPkgName);
        // A null or empty name is dropped here, so the controller never sees one.
        if (!TextUtils.isEmpty(currFgPkgName)) {
            FloatBallController.getInstance().onGameForeground(currFgPkgName);
        }
    }
}
