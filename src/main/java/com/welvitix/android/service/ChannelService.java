/*
 * A sticky service that keeps an hourly task chain alive using alarms that target itself. On
 * creation it schedules the hourly action from the last run time stored in ChannelPreferences.
 * Each delivery of that action stores the time, sets the next alarm an hour out, starts message
 * preload and check, and sends an action bundle to MessageNotifier. onStartCommand returns
 * START_STICKY on every path, and onDestroy starts the service again.
 */
package com.welvitix.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welvitix.android.lib.ipc.ChannelBinder;
import com.welvitix.android.lib.ipc.ChannelPreferences;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.message.ipc.MessageNotifier;
import com.welvitix.android.module.message.service.MessageIntentService;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * Service to process intents from AlarmManager.
 */
public class ChannelService extends Service {
    /**
     * This is looked up from the application context when the instance is constructed, so it is
     * ready before onCreate runs.
     */
    private AlarmManager alarmManager = (AlarmManager) AppContextProvider.getContext().getSystemService(ALARM_SERVICE);
    private final ChannelBinder binder = new ChannelBinder();

    public static void startWithExtras(Context context, Bundle extras) {
        // Any Throwable from building the intent or starting the service is caught and printed, so
        // callers never see it.
        try {
            Intent intent = new Intent(context, ChannelService.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            context.startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startChannelService(Context context) {
        startWithExtras(context, null);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleHourTask();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent or no action does no work but keeps the service sticky.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return START_STICKY;
        }
        String action = intent.getAction();
        EasyFragmentLogger.debug("ChannelService.onStartCommand [action:%s]", action);

        if ("tictac.intent.action.TEN_MIN_TASK".equals(action)) { // do nothing

        } else if ("tictac.intent.action.ONE_HOUR_TASK".equals(action)) { // preload, check messages
            scheduleTask("tictac.intent.action.ONE_HOUR_TASK", 60 * 60 * 1000);
            MessageIntentService.startAction(this, "ACTION_PRELOAD_MESSAGES");
            MessageIntentService.startAction(this, "ACTION_CHECK_MESSAGES");
            sendActionToIpc();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startChannelService(this);
    }

    private void scheduleHourTask() {
        EasyFragmentLogger.debug("initTimerTask");
        long systemTime = System.currentTimeMillis();
        long lastTriggerTime = ChannelPreferences.getInstance().getLong2("tictac.intent.action.ONE_HOUR_TASK", 0);
        // With no stored time, passTime stays 0, so the first alarm is set a full hour out. For
        // example, a run 45 minutes ago sets the alarm 15 minutes from now, while a run 2 hours
        // ago sends the intent at once; that intent reaches onStartCommand, which reschedules
        // there.
        long passTime = 0;
        if (lastTriggerTime > 0) {
            passTime = systemTime - lastTriggerTime;
        }

        PendingIntent pendingIntent = createTaskIntent(getApplication(), "tictac.intent.action.ONE_HOUR_TASK");
        if (passTime < 60 * 60 * 1000) {
            long nextTriggerTime = systemTime + (60 * 60 * 1000) - passTime;
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // The IPC action is sent on each creation, whether or not the task was due.
        sendActionToIpc();
    }


    public static PendingIntent createTaskIntent(Context context, String action) {
        final Intent alarmIntent = new Intent(action);
        alarmIntent.setClass(context, ChannelService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT maps each action to one PendingIntent, so a new
        // alarm replaces the pending one for that action.
        return PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void scheduleTask(String action, long delayTime) {
        // The stored time is what scheduleHourTask reads after a restart.
        ChannelPreferences.getInstance().putLong(action, System.currentTimeMillis());
        PendingIntent pendingIntent = createTaskIntent(this, action);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayTime, pendingIntent);
    }

    private void sendActionToIpc() {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 1);
        MessageNotifier.getInstance().handleAction(bundle);
    }
}
