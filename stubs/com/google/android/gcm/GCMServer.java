// Stand-in for Google's push service (the services framework on the device and Google's servers
// behind it), which cannot be had: hands out registration ids per app and senders, delivers a
// sender's message to the app holding a registration id, as broadcasts to the app, and takes the
// app's upstream messages (SEND broadcasts) for their sender.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class GCMServer {

    static final String GSF_PACKAGE = "com.google.android.gsf";

    private static final String STORE = "gcm_server_registrations";

    private static final String ACTION_SEND = "com.google.android.gcm.intent.SEND";

    private static final Map<String, List<Bundle>> upstream = new HashMap<>();

    private static Context listeningOn;

    private GCMServer() {
    }

    /**
     * Gives the app a registration id for these senders (the same one again while it stays
     * registered) and answers with a REGISTRATION broadcast.
     */
    static synchronized void register(Context context, String[] senderIds) {
        listenForUpstream(context.getApplicationContext());
        String app = context.getPackageName();
        String senders = TextUtils.join(",", sorted(senderIds));
        SharedPreferences store = store(context);
        String regId = store.getString("app:" + app + "|" + senders, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            store.edit()
                    .putString("app:" + app + "|" + senders, regId)
                    .putString("reg:" + regId, app + "|" + senders)
                    .commit();
        }
        Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        answer.setPackage(app);
        answer.addCategory(app);
        answer.putExtra("registration_id", regId);
        context.sendBroadcast(answer);
    }

    /**
     * Sends a sender's message to the app that holds the registration id. Returns false, sending
     * nothing, for an unknown id or a sender the app did not register with.
     */
    public static synchronized boolean send(Context context, String senderId, String registrationId, Bundle data) {
        String holder = store(context).getString("reg:" + registrationId, null);
        if (holder == null) {
            return false;
        }
        String app = holder.substring(0, holder.indexOf('|'));
        String[] senders = holder.substring(holder.indexOf('|') + 1).split(",");
        if (!Arrays.asList(senders).contains(senderId)) {
            return false;
        }
        Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
        message.setPackage(app);
        message.addCategory(app);
        if (data != null) {
            message.putExtras(data);
        }
        message.putExtra("from", senderId);
        context.sendBroadcast(message);
        return true;
    }

    /**
     * The upstream messages that reached this sender, oldest first.
     */
    public static synchronized List<Bundle> upstreamMessages(String senderId) {
        List<Bundle> messages = upstream.get(senderId);
        return messages == null ? new ArrayList<Bundle>() : new ArrayList<>(messages);
    }

    private static void listenForUpstream(Context context) {
        if (listeningOn == context) {
            return;
        }
        listeningOn = context;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String to = intent.getStringExtra("google.to");
                if (to == null || !to.endsWith("@gcm.googleapis.com") || intent.getExtras() == null) {
                    return;
                }
                String senderId = to.substring(0, to.indexOf('@'));
                synchronized (GCMServer.class) {
                    List<Bundle> messages = upstream.get(senderId);
                    if (messages == null) {
                        messages = new ArrayList<>();
                        upstream.put(senderId, messages);
                    }
                    messages.add(new Bundle(intent.getExtras()));
                }
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SEND);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static String[] sorted(String[] values) {
        String[] copy = values.clone();
        Arrays.sort(copy);
        return copy;
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
