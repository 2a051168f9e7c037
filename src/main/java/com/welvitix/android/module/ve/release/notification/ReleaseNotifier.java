/*
 * Drives one progress notification for a video release, kept under id 8899 in the SparseArray held
 * by NotificationUtil. showNotification must run first: it builds the notification from a custom
 * RemoteViews layout and stores it. Every later call looks the notification up by that id and does
 * nothing if it is absent. updateProgress, showProcessingState, showErrorState and showFinishState
 * rewrite the same content view and post it again. They change the title, which progress bar
 * shows, the percent label and the continue or finish button. Button taps arrive as broadcasts
 * carrying the release info, and handleAction turns them into a restart, a jump to the published
 * post, or a cancel.
 */
package com.welvitix.android.module.ve.release.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

import com.welvitix.R;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.ve.release2.VideoReleaseManager;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.support.network.NetworkMonitor;

public class ReleaseNotifier {
    /**
     * Application context captured once when the class loads. It supplies the package name,
     * PendingIntents, strings and toasts.
     */
    private static Context context = AppContextProvider.getContext();
    private static ReleaseNotifier instance = null;

    /**
     * Creates one shared instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each building one.
     */
    public static ReleaseNotifier getInstance() {

        if (instance == null) {
            synchronized (ReleaseNotifier.class) {
                if (instance == null) {
                    instance = new ReleaseNotifier();
                }
            }
        }
        return instance;
    }

    public void showNotification(VideoReleaseInfo info) {
        SparseArray<Notification> notifications = NotificationUtil.getInstance().getNotifications();
        // The lookup doubles as a guard. When a notification is already stored under this id,
        // nothing is rebuilt or posted again, so a second call keeps the existing view and its
        // earlier continue intent.
        Notification notification = notifications.get(8899);
        if (null == notification) {
            RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.layout_video_release_process_notify);
            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(customView)
                    .setAutoCancel(true)
                    .setDeleteIntent(NotificationUtil.getInstance().createDeletePendingIntent(8899))
                    .build();

            // Marks the notification ongoing and not clearable by the user while the release runs.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;//不可清除

            Intent continueIntent = new Intent("action.notification.continue.release.video");
            continueIntent.putExtra("arg_video_release_info", info);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every PendingIntent for this action
            // resolve to the same one with its extras replaced. The latest release info therefore
            // rides on the continue button.
            PendingIntent continuePendingIntent = PendingIntent.getBroadcast(context, 0, continueIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            customView.setOnClickPendingIntent(R.id.tv_continue, continuePendingIntent);

            NotificationUtil.getInstance().notify(8899, notification);

            // Stored so the state methods below can find and edit this notification's content
            // view.
            notifications.put(8899, notification);
        }
    }

    public void updateProgress(int progress, int max) {
        SparseArray<Notification> notifications = NotificationUtil.getInstance().getNotifications();
        Notification notification = notifications.get(8899);
        if (null != notification) {

            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.video_release_notify_processing_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);
            notification.contentView.setProgressBar(R.id.pb_release_video, max, progress, false);//上传进度条

            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.GONE);

            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.GONE);
            // The hidden error bar is kept at the same position as the live bar, so switching to
            // the error state shows it where the upload stopped.
            notification.contentView.setProgressBar(R.id.pb_release_video_error, max, progress, false);

            //进度从5开始显示
            progress = progress < 50 ? 50 : progress;
            notification.contentView.setTextViewText(R.id.tv_process_percent, "" + progress / 10);
            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.VISIBLE);

            NotificationUtil.getInstance().notify(8899, notification);
        }
    }

    public void showErrorState(VideoReleaseInfo info) {
        SparseArray<Notification> notifications = NotificationUtil.getInstance().getNotifications();
        Notification notification = notifications.get(8899);
        if (null != notification) {

            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.video_release_notify_error_text));
            // Swaps the live bar for the error bar, which still holds the last position set in
            // updateProgress, and reveals the continue button.
            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.VISIBLE);

            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.GONE);

            // Rebinds the continue button with the current info. Because the action and request
            // code match the intent attached in showNotification, that intent's extras are
            // replaced.
            PendingIntent continuePendingIntent = createBroadcastIntent(info, "action.notification.continue.release.video");
            notification.contentView.setOnClickPendingIntent(R.id.tv_continue, continuePendingIntent);

            NotificationUtil.getInstance().notify(8899, notification);
        }
    }

    public void showFinishState(VideoReleaseInfo info) {
        SparseArray<Notification> notifications = NotificationUtil.getInstance().getNotifications();
        Notification notification = notifications.get(8899);
        if (null != notification) {

            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.video_release_notify_finish_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.VISIBLE);

            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.GONE);

            PendingIntent continuePendingIntent = createBroadcastIntent(info, "action.notification.finish.release.video");
            notification.contentView.setOnClickPendingIntent(R.id.tv_finish, continuePendingIntent);

            // Replacing the flags drops the ongoing and no-clear bits set at creation, so the user
            // can now swipe the finished notification away.
            notification.flags = Notification.FLAG_SHOW_LIGHTS;//可清除

            NotificationUtil.getInstance().notify(8899, notification);
        }
    }

    //重试，可能会进入处理中状态
    public void showProcessingState() {
        // Puts the view back into the uploading layout without touching the bar values. The last
        // progress stays shown until updateProgress runs again.
        SparseArray<Notification> notifications = NotificationUtil.getInstance().getNotifications();
        Notification notification = notifications.get(8899);
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.tv_process_title, AppContextProvider.getContext().getString(R.string.video_release_notify_processing_text));
            notification.contentView.setViewVisibility(R.id.pb_release_video, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_continue, View.GONE);
            notification.contentView.setViewVisibility(R.id.tv_finish, View.GONE);

            notification.contentView.setViewVisibility(R.id.pb_release_video_error, View.GONE);

            notification.contentView.setViewVisibility(R.id.tv_process_percent, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.tv_process_percent_tip, View.VISIBLE);

            NotificationUtil.getInstance().notify(8899, notification);
        }
    }

    private PendingIntent createBroadcastIntent(VideoReleaseInfo info, String action) {
        Intent intent = new Intent(action);
        intent.putExtra("arg_video_release_info", info);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 通知栏消息点击接收器
     */
    public void handleAction(Intent intent, String action) {

        // Each branch matches one action string; any other action falls through and does nothing.
        if ("action.notification.delete".equals(action)) {

            // 0 is the default when the extra is missing, so it is treated as no id and nothing is
            // cancelled.
            int notifyId = intent.getIntExtra("notificationId", 0);
            if (notifyId != 0) {
                NotificationUtil.getInstance().cancelNotification(notifyId);
            }

        } else if ("action.notification.continue.release.video".equals(action)) {

            // Without a network the release is not restarted and the view is left as it was, so
            // the user can tap continue again later.
            if (!NetworkMonitor.getInstance().hasNetwork()) {
                CustomToast.showWarningToast(context, context.getResources().getString(R.string.release_no_net));
            } else {
                Parcelable infoParcelable = intent.getParcelableExtra("arg_video_release_info");
                VideoReleaseInfo info = (VideoReleaseInfo) infoParcelable;
                // Hands the release info carried by the tapped intent back to the release manager,
                // then switches the view to its processing layout.
                VideoReleaseManager.getInstance().restartRelease(info);
                showProcessingState();
            }

        } else if ("action.notification.finish.release.video".equals(action)) {

            Parcelable infoParcelable = intent.getParcelableExtra("arg_video_release_info");
            VideoReleaseInfo info = (VideoReleaseInfo) infoParcelable;
            // The jump to the post and the cleanup happen only when both the result info and its
            // post are present. Otherwise the tap does nothing and the notification stays.
            if (info != null && info.mVideoReleaseResultInfo != null) {
                VideoPost post = info.mVideoReleaseResultInfo.mVideoPost;
                if (post != null) {
                    CommunityNavigator.openVideoDetailPage(post);

                    //收起通知栏
                    NotificationUtil.collapseStatusBar(context);
                    //删除通知
                    NotificationUtil.getInstance().cancelNotification(8899);
                }
            }
        }
    }
}
