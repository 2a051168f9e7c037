/*
 * Receives broadcast intents and hands each one to the notification handlers of several modules.
 */
package com.welvitix.android.lib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.release.notification.ReleaseNotificationManager;
import com.welvitix.android.module.ve.release.notification.ReleaseNotifier;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored. Both release handlers get every intent with its
        // action and decide for themselves; the message manager gets it only when it says it can
        // handle that action.
        if (context != null && intent != null) {
            String action = intent.getAction();
            ReleaseNotifier.getInstance().handleAction(intent, action);
            ReleaseNotificationManager.getInstance().handleAction(intent, action);
            if (NotifyMessageManager.getInstance().canHandle(action)) {
                NotifyMessageManager.getInstance().dispatchIntent(intent);
            }
        }
    }
}
