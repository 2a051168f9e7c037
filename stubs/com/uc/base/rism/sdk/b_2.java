// Stand-in for the RISM SDK core (com.uc.base.rism.sdk.b_2): a(ctx, config) keeps the context (the
// config's collector ids and keys are not used here); b() starts watching which app is in the
// foreground. Every two seconds it reads the platform's usage events of the last hour; when the
// latest app moved to the foreground differs from the one reported before, it broadcasts the
// change to the app's RismMessageReceiver (current package, previous package, and how long the
// previous one was in front, in ms).
package com.uc.base.rism.sdk;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class b_2 {
    static final long POLL_INTERVAL = 2000L;
    private static final long WINDOW = 60 * 60 * 1000L;
    private static b_2 instance;

    private Context context;
    private Handler handler;
    private String fgPackage;
    private long fgSince;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public synchronized void a(Context context, HashMap config) {
        this.context = context.getApplicationContext();
    }

    public synchronized void b() {
        if (context == null || handler != null) {
            return;
        }
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkForeground();
                handler.postDelayed(this, POLL_INTERVAL);
            }
        });
    }

    private void checkForeground() {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return;
        }
        long now = System.currentTimeMillis();
        UsageEvents events;
        try {
            events = usm.queryEvents(now - WINDOW, now);
        } catch (RuntimeException e) {
            return;
        }
        if (events == null) {
            return;
        }
        String latest = null;
        long latestTime = 0;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getTimeStamp() >= latestTime) {
                latest = event.getPackageName();
                latestTime = event.getTimeStamp();
            }
        }
        if (latest == null || latest.equals(fgPackage)) {
            return;
        }
        String prev = fgPackage;
        long prevTime = prev == null ? 0 : latestTime - fgSince;
        fgPackage = latest;
        fgSince = latestTime;
        Intent intent = new Intent(RismMessageReceiver.ACTION).setPackage(context.getPackageName());
        intent.putExtra(RismMessageReceiver.EXTRA_TYPE, RismMessageReceiver.TYPE_FG_APP);
        intent.putExtra(RismMessageReceiver.EXTRA_CURR, latest);
        intent.putExtra(RismMessageReceiver.EXTRA_PREV, prev);
        intent.putExtra(RismMessageReceiver.EXTRA_PREV_TIME, prevTime);
        context.sendBroadcast(intent);
    }
}
