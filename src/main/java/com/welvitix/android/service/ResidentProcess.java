/*
 * A sticky service that cannot be bound. Its creation runs a fixed sequence of calls into b_2,
 * passing itself each time.
 */
package com.welvitix.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.uc.processdaemon.b_2;

import java.util.Locale;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ResidentProcess extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        b_2.c(this);
        b_2.b(this);
        b_2.e(this);
        b_2.f(this);
        b_2.g(this);
        b_2.d(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The defaults of -1 and "" are kept when the intent is null, as on a sticky restart. Type
        // and event are only logged and do not change the START_STICKY result.
        int type = -1;
        String event = "";
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            event = intent.getStringExtra("event");
        }

        EasyFragmentLogger.debug(String.format(Locale.getDefault(), "onStartCommand, type = %d, event = %s", type, event));
        return START_STICKY;
    }

    public static void start(Context context) {
        context.startService(new Intent(context, ResidentProcess.class));
    }
}
