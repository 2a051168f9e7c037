// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm), which
// cannot be had: turns the broadcasts of Google's push service into the callbacks the app
// implements.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** Sender ids the app registers with. */
    protected abstract String[] a(Context context);

    /** Registered, with the new registration id. */
    protected abstract void b(Context context, String registrationId);

    /** Unregistered; the id that was dropped. */
    protected abstract void c(Context context, String registrationId);

    /** A message arrived. */
    protected abstract void a(Context context, Intent intent);

    /** The server deleted this many pending messages. */
    protected abstract void a(Context context, int total);

    /** Registration failed. */
    protected abstract void a(Context context, String errorId);

    /** An upstream message could not be sent. */
    protected abstract void a(String messageId, String errorId);

    /** An upstream message was sent. */
    protected abstract void a(String messageId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // No wake lock is taken or released here. The GCM library holds one from its broadcast
        // receiver until the intent is handled.
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                b(context, regId);
            } else if (unregistered != null) {
                String old = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                c(context, old);
            } else {
                // Every registration error, SERVICE_NOT_AVAILABLE included, goes straight to this
                // callback. The GCM library retries that error with a growing back-off instead.
                a(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            String type = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(type)) {
                String total = intent.getStringExtra("total_deleted");
                a(context, total == null ? 0 : Integer.parseInt(total));
            } else if ("send_error".equals(type)) {
                a(intent.getStringExtra("google.message_id"), intent.getStringExtra("error"));
            } else if ("send_event".equals(type)) {
                a(intent.getStringExtra("google.message_id"));
            } else {
                a(context, intent);
            }
        }
    }
}
