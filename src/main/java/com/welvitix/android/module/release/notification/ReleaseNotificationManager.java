/*
 * Manages one status-bar notification per release, identified by the hash of its uniqueId and
 * drawn from a custom RemoteViews layout. showNotification builds it and caches it in
 * NotificationUtil's map; updateProgress, showError, showFinish and showProcessing only change
 * that cached notification and do nothing when none is cached, so showNotification has to run
 * first. The continue and finish buttons send broadcasts carrying the ReleaseInfo, which
 * handleAction turns into a cancel, a resubmission to PictureReleaseManager, or opening the post's
 * detail page.
 */
package com.welvitix.android.module.release.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.welvitix.R;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.release.PictureReleaseManager;
import com.welvitix.android.module.release.bean.PicturePost;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.support.network.NetworkMonitor;

/**
 * 发布通知栏管理工具
 */

public class ReleaseNotificationManager {
    private static ReleaseNotificationManager instance;
    /**
     * Captured once, when the class loads, from AppContextProvider.
     */
    private static Context context;

    static {
        context = AppContextProvider.getContext();
    }

    public static ReleaseNotificationManager getInstance() {
        if (instance == null) {
            synchronized (ReleaseNotificationManager.class) {
                if (instance == null) {
                    instance = new ReleaseNotificationManager();
                }
            }
        }

        return instance;
    }

    /**
     * 展示通知栏消息
     */
    public void showNotification(ReleaseInfo releaseInfo) {
        int notifyId = notifyId(releaseInfo);
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("notifyId %d", notifyId);
        // A notification is only built when none is cached for this id, so repeated calls keep the
        // existing one and its current state.
        if (NotificationUtil.getInstance().getNotifications().get(notifyId) == null) {

            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_video_release_process_notify);
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(contentView)
                    .setAutoCancel(true)
                    .setDeleteIntent(NotificationUtil.getInstance().createDeletePendingIntent(notifyId))
                    .build();
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.picture_release_notify_processing_text));
            // Assigning flags makes the notification ongoing and not clearable by the user while
            // the release runs.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            /**
             * 继续发布按钮
             */
            Intent intent = new Intent("action.notification.continue.release.picture");
            // ReleaseInfo travels as a Parcelable extra and is read back in handleAction.
            intent.putExtra("arg_release_info", releaseInfo);
            // The notification id is the request code, so each release keeps its own pending
            // intent and extras.
            contentView.setOnClickPendingIntent(R.id.tv_continue, PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Shown and then cached; later state changes fetch this cached instance and re-notify
            // under the same id.
            NotificationUtil.getInstance().notify(notifyId, notification);
            NotificationUtil.getInstance().getNotifications().put(notifyId, notification);
        }
    }

    public void updateProgress(ReleaseInfo releaseInfo, int process, int maxProgress) {
        int notifyId = notifyId(releaseInfo);
        Notification notification = NotificationUtil.getInstance().getNotifications().get(notifyId);
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.picture_release_notify_processing_text));

            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);

            // Determinate bar: process out of maxProgress.
            notification.contentView.setProgressBar(R.id.pb_release_video, maxProgress, process, false);

            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.GONE);
            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.GONE);
            //update the error progress bar
            notification.contentView.setProgressBar(R.id.pb_release_video_error, maxProgress ,process,false);

            // Values below 50 are raised to 50 and then divided by 10 with integer division, so 37
            // shows "5" and 83 shows "8".
            int percentProgress = process < 50 ? 50 : process;
            notification.contentView.setTextViewText(R.id.tv_process_percent, "" + (percentProgress / 10));
            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.VISIBLE);

            // Notifying again with the same id replaces the notification already shown.
            NotificationUtil.getInstance().notify(notifyId, notification);
        }
    }

    public void showError(ReleaseInfo releaseInfo) {
        // Switches to the error layout; the continue button reuses the action and request code
        // used by showNotification, so its extras are refreshed to this releaseInfo.
        int notifyId = notifyId(releaseInfo);
        Notification notification = NotificationUtil.getInstance().getNotifications().get(notifyId);
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.picture_release_notify_error_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.GONE);
            //重发按钮
            PendingIntent pendingIntent = createPendingIntent(releaseInfo, "action.notification.continue.release.picture");
            notification.contentView.setOnClickPendingIntent(R.id.tv_continue, pendingIntent);
            NotificationUtil.getInstance().notify(notifyId, notification);
        }
    }

    public void showFinish(ReleaseInfo releaseInfo) {
        int notifyId = notifyId(releaseInfo);
        Notification notification = NotificationUtil.getInstance().getNotifications().get(notifyId);
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.picture_release_notify_finish_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.GONE);
            //预览按钮
            PendingIntent pendingIntent = createPendingIntent(releaseInfo, "action.notification.finish.release.picture");
            notification.contentView.setOnClickPendingIntent(R.id.tv_finish, pendingIntent);
            // The flags become FLAG_SHOW_LIGHTS alone, so the ongoing and no-clear flags set in
            // showNotification no longer apply and the user can dismiss the finished notification.
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
            NotificationUtil.getInstance().notify(notifyId, notification);
        }
    }

    public void showProcessing(ReleaseInfo releaseInfo) {
        // Restores the progress layout after continue is tapped; the bar values stay as they were
        // until the next updateProgress call.
        int notifyId = notifyId(releaseInfo);
        Notification notification = NotificationUtil.getInstance().getNotifications().get(notifyId);
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.picture_release_notify_processing_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.GONE);
            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.VISIBLE);
            NotificationUtil.getInstance().notify(notifyId, notification);
        }
    }

    /**
     * 构建一个点击事件的PendingIntent
     *
     * @param releaseInfo
     * @param action
     * @return
     */
    private PendingIntent createPendingIntent(ReleaseInfo releaseInfo, String action) {
        // With the same action and request code, FLAG_UPDATE_CURRENT returns the existing
        // PendingIntent with its extras replaced; continue and finish stay distinct because their
        // actions differ.
        Intent intent = new Intent(action);
        intent.putExtra("arg_release_info", releaseInfo);
        // Uses the release's notification id as request code, so each release keeps its own
        // pending intent and extras for this action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId(releaseInfo), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    //处理Action动作
    public void handleAction(Intent intent, String action) {
        if ("action.notification.delete".equals(action)) {
            // 0 is the default for a missing extra and is skipped, so an id that is exactly 0 is
            // never cancelled here.
            int notificationId = intent.getIntExtra("notificationId", 0);
            if (notificationId != 0) {
                NotificationUtil.getInstance().cancelNotification(notificationId);
            }
        } else if ("action.notification.continue.release.picture".equals(action)) {
            //无网络时给出提示
            if (!NetworkMonitor.getInstance().hasNetwork()) {
                // Without network only a toast is shown: nothing is resubmitted and the
                // notification keeps its error state.
                CustomToast.showWarningToast(context, context.getResources().getString(R.string.release_no_net));
            } else {
                ReleaseInfo releaseInfo = intent.getParcelableExtra("arg_release_info");
                // submit only queues the work on the thread pool, so showProcessing switches the
                // notification right away, before any progress arrives.
                PictureReleaseManager.getInstance().submit(releaseInfo);
                showProcessing(releaseInfo);
            }

        } else if ("action.notification.finish.release.picture".equals(action)) {
            ReleaseInfo releaseInfo = intent.getParcelableExtra("arg_release_info");
            // Each link in the chain is checked; if any is null the tap does nothing.
            if (releaseInfo != null &&
                    releaseInfo.mReleaseResultInfo != null &&
                    releaseInfo.mReleaseResultInfo.mPicturePost != null) {
                PicturePost picturePost = releaseInfo.mReleaseResultInfo.mPicturePost;
                CommunityNavigator.openPictureDetailPage(picturePost);
                NotificationUtil.collapseStatusBar(context);
                // The status bar is collapsed and the notification cancelled only after the detail
                // page is opened.
                NotificationUtil.getInstance().cancelNotification(notifyId(releaseInfo));
            }
        }
    }

    private int notifyId(ReleaseInfo info) {
        // The id is uniqueId.hashCode(), so two releases whose ids share a hash share one
        // notification.
        return info.uniqueId.hashCode();
    }
}
