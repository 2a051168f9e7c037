// Stand-in for the keep-alive daemon SDK (com.uc.processdaemon), which cannot be had: each call
// arms one way of bringing the calling service back. When it fires, the service is started again
// with the extras "type" (which way) and "event" (what happened).
package com.uc.processdaemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

public class b_2 {

    private static final long ALARM_INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

    private static final SparseArray<BroadcastReceiver> watchers = new SparseArray<>();

    /** Screen turned on or off, or the user unlocked. */
    public static void b(Context context) {
        watch(context, 1, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT);
    }

    /** A repeating alarm. */
    public static void c(Context context) {
        Intent intent = restartIntent(context, 2, "alarm");
        PendingIntent operation = PendingIntent.getService(context.getApplicationContext(), 2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, operation);
    }

    /** The network changed. */
    public static void d(Context context) {
        watch(context, 3, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /** The charger was plugged in or out. */
    public static void e(Context context) {
        watch(context, 4, Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED);
    }

    /** An app was installed, replaced or removed. */
    public static void f(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        watch(context, 5, filter);
    }

    /** The clock ticked (each minute). */
    public static void g(Context context) {
        watch(context, 6, Intent.ACTION_TIME_TICK);
    }

    private static void watch(Context context, int type, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        watch(context, type, filter);
    }

    private static void watch(final Context context, final int type, IntentFilter filter) {
        synchronized (watchers) {
            if (watchers.get(type) != null) {
                return;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    c.startService(restartIntent(context, type, intent.getAction()));
                }
            };
            watchers.put(type, receiver);
            Context app = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    private static Intent restartIntent(Context context, int type, String event) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getClass().getName());
        intent.putExtra("type", type);
        intent.putExtra("event", event);
        return intent;
    }
}
