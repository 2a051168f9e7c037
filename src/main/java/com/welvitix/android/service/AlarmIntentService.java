/*
 * Runs a daily job and an hourly job on a background thread. Each job is kept going by alarms that
 * broadcast to AlarmReceiver, which starts this service again with the same action. ACTION_INITIAL
 * schedules both chains from the times they last ran, which are stored in shared preferences under
 * the action names. Each interval action stores the current time, sets its next alarm and does its
 * work. An intent that carries an action ends by releasing the wake lock that AlarmReceiver took.
 */
package com.welvitix.android.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.InstalledAppManager;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.stat.MessageStatReporter;
import com.welvitix.android.module.message.stat.MainProcessAliveStat;
import com.welvitix.android.receiver.AlarmReceiver;
import com.welvitix.android.support.config.ConfigManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class AlarmIntentService extends IntentService {
    private static final String ACTION_INITIAL = "ACTION_INITIAL";
    private static final String ACTION_DAY_INTERVAL = "ACTION_DAY_INTERVAL";
    private static final String ACTION_HOUR_INTERVAL = "ACTION_HOUR_INTERVAL";
    private AlarmManager alarmManager;
    /**
     * This is set at the start of each onHandleIntent, before any helper runs, so every helper
     * measures from the same moment.
     */
    private long lastTriggerTime;

    public static void start(Context context, String action) {
        final Intent intent = new Intent(context, AlarmIntentService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent == null ? null : intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Both fields are assigned per intent and read by the helpers, so they must be set before
        // the dispatch below.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        lastTriggerTime = System.currentTimeMillis();

        if (ACTION_INITIAL.equals(action)){
            scheduleInitialAlarms();
        } else if (ACTION_DAY_INTERVAL.equals(action)) {
            runDayTask();
        } else if (ACTION_HOUR_INTERVAL.equals(action)) {
            runHourTask();
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private void scheduleInitialAlarms() {
        EasyFragmentLogger.debug("handle Action Initial,process =  %s", DeviceType.getProcessName(this));
        long lastTime = SharedPrefsUtil.getLong3(ACTION_DAY_INTERVAL);
        // For example, if the day job last ran 20 hours ago, the interval is under a day and the
        // alarm is set 4 hours from now, which is the stored time plus one day. Otherwise the
        // broadcast is sent at once.
        long interval = lastTriggerTime - lastTime;

        PendingIntent pendingIntent = createAlarmIntent(this, ACTION_DAY_INTERVAL);
        if (interval < AlarmManager.INTERVAL_DAY) {
            long nextTriggerTime = lastTriggerTime + AlarmManager.INTERVAL_DAY - interval;
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }

        lastTime = SharedPrefsUtil.getLong3(ACTION_HOUR_INTERVAL);
        interval = lastTriggerTime - lastTime;

        // The hourly chain follows the same rule with a one-hour period, so a run 45 minutes ago
        // gives an alarm in 15 minutes.
        pendingIntent = createAlarmIntent(this, ACTION_HOUR_INTERVAL);
        if (interval < AlarmManager.INTERVAL_HOUR) {
            long nextTriggerTime = lastTriggerTime + AlarmManager.INTERVAL_HOUR - interval;
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTriggerTime, pendingIntent);
        } else {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private void runDayTask() {
        EasyFragmentLogger.debug("handle Action Day Initial");
        // Storing the run time first lets a later ACTION_INITIAL compute the remaining wait from
        // it.
        SharedPrefsUtil.saveLong(ACTION_DAY_INTERVAL, System.currentTimeMillis());

        PendingIntent pendingIntent = createAlarmIntent(this, ACTION_DAY_INTERVAL);
        alarmManager.set(AlarmManager.RTC_WAKEUP, lastTriggerTime + AlarmManager.INTERVAL_DAY, pendingIntent);
        MessageDisplay.resetShownCount();

        MessageStatReporter.reportSettings();
        InstalledAppManager.getInstance().refreshInstalledApps();
    }

    private void runHourTask() {
        EasyFragmentLogger.debug("handle Action Hour Initial");
        SharedPrefsUtil.saveLong(ACTION_HOUR_INTERVAL, System.currentTimeMillis());

        PendingIntent pendingIntent = createAlarmIntent(this, ACTION_HOUR_INTERVAL);
        alarmManager.set(AlarmManager.RTC_WAKEUP, lastTriggerTime + AlarmManager.INTERVAL_HOUR, pendingIntent);

        MainProcessAliveStat.reportMainProcessAlive();

        ConfigManager.getInstance().fetchConfig();
    }

    /**
     * @param action - the action of the intent
     */
    private PendingIntent createAlarmIntent(Context context, String action) {
        // The action is what tells the day and hour PendingIntents apart, since both use request
        // code 0. FLAG_UPDATE_CURRENT reuses the existing PendingIntent for the same action, so a
        // newly set alarm replaces any pending one for that action.
        final Intent alarmIntent = new Intent(action);
        alarmIntent.setClass(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
