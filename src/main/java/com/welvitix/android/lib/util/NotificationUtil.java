/*
 * Posts and cancels notifications through the system NotificationManager, recording each posted
 * one by id in a SparseArray. It also builds the custom-layout and screenshot notifications and
 * the PendingIntents behind their buttons. Screenshot actions go to ScreenRecorderService with
 * action and path extras. Glide loads the screenshot bitmap into the notification after it has
 * been posted. The static context is read once when the class loads, so it holds whatever
 * AppContextProvider returned at that moment.
 */
package com.welvitix.android.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.support.record.ScreenRecorderService;

import java.lang.reflect.Method;

public class NotificationUtil {
    private static NotificationUtil instance = null;
    private static Context context = AppContextProvider.getContext();
    /**
     * Every notification passed to notify is kept here by id until cancelNotification removes it;
     * cancel leaves the entry in place.
     */
    private SparseArray<Notification> notifications;
    private NotificationManager notificationManager;


    private NotificationUtil() {
        notifications = new SparseArray<>();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


    }

    public static NotificationUtil getInstance() {
        if (instance == null) {
            synchronized (NotificationUtil.class) {
                if (instance == null) {
                    instance = new NotificationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The entry is recorded before posting, so if posting throws, the Throwable is printed and
     * false is returned, but the entry stays recorded.
     */
    public boolean notify(int notificationId, Notification notification) {
        try {
            notifications.put(notificationId, notification);
            notificationManager.notify(notificationId, notification);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancel(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    public SparseArray<Notification> getNotifications() {
        return notifications;
    }

    /**
     * Only ids recorded by notify are cancelled here, so an unknown id does nothing, while cancel
     * reaches the system for any id.
     */
    public void cancelNotification(int notificationId) {
        Notification notification = notifications.get(notificationId);
        if (notification != null) {
            notificationManager.cancel(notificationId);
            notifications.remove(notificationId);
        }

    }

    public void showCustomNotification(@LayoutRes int resId) {
        RemoteViews view = new RemoteViews(MainApplication.getContext().getPackageName(), resId);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(view)
                .setAutoCancel(true)
                .build();
        // The fixed id 2 means each call replaces the previous custom notification instead of
        // adding another.
        notify(2, notification);
    }

    public PendingIntent createDeletePendingIntent(int notificationId){
        Intent deleteIntent = new Intent("action.notification.delete");
        deleteIntent.putExtra("notificationId", notificationId);
        // The notification id doubles as the request code, giving each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }



    /**
     * 收起状态栏
     */
    public static void collapseStatusBar(Context context) {
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            // The "statusbar" service is reached by name and driven by reflection on
            // StatusBarManager; any failure is printed and otherwise ignored.
            Object statusBarService = context.getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            if (statusBarService == null)
                return;
            Method collapse;

            // The method is named collapse up to API 16 and collapsePanels on later releases.
            if (currentApiVersion <= 16) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarService);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void showScreenshotNotification(Context context, String path) {
        // Below Lollipop nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.notification_screenshot);
            // Request codes 0, 1 and 2 keep the three share intents apart. They differ only in
            // their extras, which PendingIntent matching ignores, so a shared code would let
            // FLAG_UPDATE_CURRENT overwrite one target package with another.
            PendingIntent whatsappPI = createSharePendingIntent(context, 0, "com.whatsapp", path);
            view.setOnClickPendingIntent(R.id.iv_whatsapp, whatsappPI);
            PendingIntent linePI = createSharePendingIntent(context, 1, "jp.naver.line.android", path);
            view.setOnClickPendingIntent(R.id.iv_line, linePI);
            PendingIntent facebookPI = createSharePendingIntent(context, 2, "com.facebook.katana", path);
            view.setOnClickPendingIntent(R.id.iv_facebook, facebookPI);
            Intent intent = new Intent(context, ScreenRecorderService.class);
            intent.setAction("action_screenshot_viewer");
            intent.putExtra("key_screenshot_path", path);

            // This intent uses request code 0 like the first share intent but has a different
            // action, so the two remain separate PendingIntents.
            PendingIntent screenshotViewPI = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            view.setOnClickPendingIntent(R.id.layout_info, screenshotViewPI);
            view.setOnClickPendingIntent(R.id.iv_screenshot, screenshotViewPI);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(view)
                    .setCustomBigContentView(view)
                    .setAutoCancel(true)
                    .build();
            // The target carries notification id 3, matching the notify call below, so when the
            // bitmap arrives the same notification is posted again with the image filled in.
            NotificationTarget loadTarget = new NotificationTarget(context, R.id.iv_screenshot, view, notification, 3);
            // The load is asynchronous and uses the static application context rather than the
            // passed one, so the notification first appears without the image.
            Glide.with(NotificationUtil.context)
                    .asBitmap()
                    .load(path)
                    .into(loadTarget);

            // The fixed id 3 means a new screenshot replaces the earlier screenshot notification.
            notify(3, notification);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private PendingIntent createSharePendingIntent(Context context, int rc, String packageName, String path) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("action_screenshot_share");
        intent.putExtra("key_screenshot_platform_package_name", packageName);
        intent.putExtra("key_screenshot_path", path);
        return PendingIntent.getService(context, rc, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }


}
