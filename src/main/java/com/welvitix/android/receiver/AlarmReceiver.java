package com.welvitix.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.welvitix.android.service.AlarmIntentService;

/**
 * Forwards alarm broadcasts to AlarmIntentService while holding a wake lock.
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Explicitly specify that AlarmIntentService will handle the intent.
        Intent service = new Intent(context, AlarmIntentService.class);
        // Copies the alarm's action and other fields into the explicit service intent, so the
        // service sees the action it dispatches on.
        service.fillIn(intent, 3);

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, service);
    }
}
