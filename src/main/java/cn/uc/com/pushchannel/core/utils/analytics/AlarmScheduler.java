/*
 * Schedules a one-shot wakeup alarm that delivers an IPC message to a receiver, service or
 * activity class. scheduleWakeup builds the wakeup intent and can first look for a pending intent
 * already registered under the same request code. It then attaches a message carrying the request
 * code, delay and extra bundle, and registers it with AlarmManager for the current wall-clock time
 * plus delay. createPendingIntent picks the PendingIntent kind from the target's class.
 */
package cn.uc.com.pushchannel.core.utils.analytics;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.IPCProxyReceiver;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;

public class AlarmScheduler {

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    public static void scheduleWakeup(final Context context, Class targetClass, final int requestCode, long delay, boolean duplicated, Bundle extra) {
        // The action, the explicit target class and the request code together form the identity
        // that the FLAG_NO_CREATE lookup below matches against.
        final Intent intent = new Intent("com.uc.base.push.ACTION_WAKEUP_ALARM");
        intent.setClass(context, targetClass);

        // With duplicated false, an alarm already pending for this target and request code is left
        // in place and nothing is scheduled; with duplicated true, the check is skipped and any
        // existing one is replaced.
        if(!duplicated) {
            PendingIntent pendingIntent = null;
            try {
                // FLAG_NO_CREATE returns null instead of creating, so a non-null result means a
                // matching pending intent already exists.
                pendingIntent = createPendingIntent(targetClass, context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            } catch (Exception e) {
            }

            if(pendingIntent != null) {
                // For request code 26, Long.toHexString gives "1a", so the log shows "alarm
                // 0x001a".
                PushLog.debug(TAG, "alarm 0x00" + Long.toHexString(requestCode) + " already exist, will do nothing!");
                return;
            }
        }

        // Extras do not take part in intent matching, so the message contents can differ between
        // calls without affecting the existence check above.
        intent.putExtra("buildin_key_pmessage", new IPCMessage.Builder()
                .setType(IpcAction.IpcActionType.ALARM_WAKEUP)
                .putInt("request_code_of_gcm_refresh", requestCode)
                .putLong("delay_of_refresh_gcm", delay)
                .putBundle("alarm_extra_data", extra)
                .build()
        );

        try {
            // FLAG_CANCEL_CURRENT drops any matching pending intent, so the new extras are the
            // ones that get delivered.
            final PendingIntent pendingIntent = createPendingIntent(targetClass, context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // From KITKAT onward set is inexact, so setExact keeps the fire time; with a delay of
            // 60000 the alarm fires one minute after now and RTC_WAKEUP wakes the device.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Checks BroadcastReceiver, then Service, then Activity, and returns null for a class that is
     * none of these.
     */
    private static PendingIntent createPendingIntent(Class targetClass, Context context, int requestCode, Intent intent, int flag) {
        PendingIntent pendingIntent = null;
        if (BroadcastReceiver.class.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flag);
        } else if (Service.class.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getService(context, requestCode, intent, flag);
        } else if (Activity.class.isAssignableFrom(targetClass)) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flag);
        }
        return pendingIntent;
    }

    /**
     * Targets IPCProxyReceiver and attaches no extra bundle.
     */
    public static void scheduleProxyWakeup(Context context, int requestCode, long delay, boolean duplicated) {
        scheduleWakeup(context, IPCProxyReceiver.class, requestCode, delay, duplicated, null);
    }
}
