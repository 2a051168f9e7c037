/*
 * Background service that runs message work off the main thread, one intent at a time. startAction
 * builds an explicit intent that carries an action string. For the check action, onHandleIntent
 * first looks for a notification message to show and then for a lock screen message. For the
 * preload action, it calls MessageMonitor's notifyStop.
 */
package com.welvitix.android.module.message.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.ipc.MessageMonitor;

public class MessageIntentService extends IntentService {

    private static final String ACTION_CHECK_MESSAGES = "ACTION_CHECK_MESSAGES";

    private static final String ACTION_PRELOAD_MESSAGES = "ACTION_PRELOAD_MESSAGES";

    public MessageIntentService() {
        super("MessageIntentService");
    }

    /**
     * Any failure to start the service, such as the system refusing a start from the background,
     * is caught and printed, so callers never receive an exception.
     */
    public static void startAction(Context context, String action) {
        try {
            Intent intent = new Intent(context, MessageIntentService.class);
            intent.setAction(action);
            context.startService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Null intents and intents without an action are ignored, and unknown actions match
        // neither branch and do nothing.
        if (null == intent || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        final String action = intent.getAction();
        MessageLogger.verbose("action = %s", action);
        if (ACTION_CHECK_MESSAGES.equals(action)) {
            //1、通知栏
            NotifyMessageManager.getInstance().findShowMessage();
            //2、锁屏
            LockScreenMessageManager.getInstance().findShowMessage();
        } else if (ACTION_PRELOAD_MESSAGES.equals(action)) {
            MessageMonitor.getInstance().notifyStop();
        }

    }
}
