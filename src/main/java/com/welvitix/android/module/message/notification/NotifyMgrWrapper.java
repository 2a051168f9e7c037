/*
 * Turns a NotifyModel, plus optional custom RemoteViews, into a Notification and posts it through
 * NotificationUtil under model.id, using one lazily created shared instance. send checks the model
 * and then takes either the custom-view path or the plain path. Both paths get title, text,
 * ticker, priority and intents from buildBuilder, then overwrite the built flags with model.flags
 * before posting. Any failure is caught and reported to the caller as false.
 */
package com.welvitix.android.module.message.notification;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.module.message.notification.model.NotifyModel;
import com.welvitix.android.module.message.notification.model.NotifyViews;

/**
 * NotificationManager的封装
 */
public class NotifyMgrWrapper {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static NotifyMgrWrapper instance;

    private final Context context;

    private NotifyMgrWrapper() {
        // Keeps the application-level context, which buildBuilder needs for every
        // NotificationCompat.Builder.
        this.context = AppContextProvider.getContext();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists. The second check, inside
     * the lock, stops two racing threads from each constructing one.
     */
    public static NotifyMgrWrapper getInstance() {
        if (instance == null) {
            synchronized (NotifyMgrWrapper.class) {
                if (instance == null) instance = new NotifyMgrWrapper();
            }
        }
        return instance;
    }

    /**
     * Returns true only when NotificationUtil.notify reports success. A null model, or a model
     * without contentIntent, is logged and returns false without posting, because a tap would have
     * nowhere to go. Null views selects the plain builder layout.
     */
    public boolean send(NotifyModel model, NotifyViews views) {
        boolean succ = false;
        if (model == null || model.contentIntent == null) {
            MessageLogger.verbose("NotifyMgrWrapper.sendNotification [setting|model|model.contentPendingIntent==null]");
        } else if (views != null) {
            succ = sendWithViews(model, views);
        } else {
            succ = sendPlain(model);
        }
        return succ;
    }

    private boolean sendWithViews(NotifyModel model, NotifyViews views) {
        boolean succ = false;
        try {
            NotificationCompat.Builder builder = buildBuilder(model);
            Notification notification;
            // BigPictureStyle makes the built notification expandable, and its expanded view is
            // then replaced by the custom layout. Without a bigContentView the notification stays
            // compact.
            if (views.bigContentView != null) {
                builder.setStyle(new NotificationCompat.BigPictureStyle());
                notification = builder.build();
                notification.bigContentView = views.bigContentView;
            } else {
                notification = builder.build();
            }
            // The custom small layout is applied only when one is supplied; otherwise the built
            // notification keeps its own content view.
            if (views.contentView != null) {
                notification.contentView = views.contentView;
            }
            // Plain assignment replaces every flag the builder set, including the auto-cancel bit
            // from setAutoCancel, so model.flags must carry any flag that should survive.
            notification.flags = model.flags;
            succ = NotificationUtil.getInstance().notify(model.id, notification);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return succ;
    }

    private boolean sendPlain(NotifyModel model) {
        boolean succ = false;
        try {
            Notification notification = buildBuilder(model).build();
            notification.flags = model.flags;
            succ = NotificationUtil.getInstance().notify(model.id, notification);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return succ;
    }

    private NotificationCompat.Builder buildBuilder(NotifyModel model) {
        // Null texts become empty strings, so the builder always receives non-null text.
        CharSequence ticker = model.ticker != null ? model.ticker : "";
        CharSequence summary = model.summary != null ? model.summary : "";
        CharSequence title = model.title != null ? model.title : "";
        // The small icon is always the launcher mipmap; model.icon is not used here.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(summary)
                .setTicker(ticker)
                .setPriority(model.priority)
                .setContentIntent(model.contentIntent)
                .setDeleteIntent(model.deleteIntent)
                .setAutoCancel(model.autoCancel);
    }
}
