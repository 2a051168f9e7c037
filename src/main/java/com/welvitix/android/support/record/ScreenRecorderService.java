/*
 * A foreground service that runs one screen recording at a time and keeps a notification with its
 * controls. Each command arrives as an intent action in onStartCommand and goes to the matching
 * method, and the notification buttons send the same intents back to the service. Starting builds
 * a RecordConfig and a MediaMuxerWrapper with a VideoEncoder, plus an AudioEncoder when audio is
 * enabled and ready, and then reports to RecordController. RecordController tracks the recording
 * and paused flags through its binding to this service. After each state change the notification
 * is rebuilt from the recording, paused and audio flags, and statistics are sent according to the
 * command's source.
 */
package com.welvitix.android.support.record;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welvitix.R;
import com.welvitix.android.activity.RecordPermissionActivity;
import com.welvitix.android.common.manager.ShareIntents;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.MediaQuery;
import com.welvitix.android.lib.util.NotificationUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.support.record.audio.AudioEncoder;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;
import com.welvitix.android.support.record.screenshot.ScreenshotTaker;
import com.welvitix.android.support.record.video.EncoderListener;
import com.welvitix.android.support.record.video.VideoEncoder;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.io.File;

/**
 * 录屏服务
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorderService extends Service {
    private EncoderListener screenSource;
    /**
     * This field is static, so the wrapper is not tied to one service instance. It is set for each
     * recording and cleared by releaseProjection.
     */
    private static MediaMuxerWrapper muxer;
    private Notification notification;

    private RecordConfig recordConfig;

    //正在录屏
    private boolean recording;
    //录屏暂停
    private boolean paused;
    /**
     * Holds the source of the latest command, read from key_from. reportStat and reportClick
     * choose their labels and categories from it.
     */
    private String startFrom;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        EasyFragmentLogger.debug("onBind");
        // A new binder is returned for each bind, and RecordController casts it to reach this
        // instance.
        return new RecorderBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        EasyFragmentLogger.debug("onCreate");
        // The service goes foreground as soon as it is created, using notification id 1, which
        // updateNotification later replaces.
        startForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives an empty action, which matches no branch, and sets the source to the
        // float source.
        final String action = intent == null ? "" : intent.getAction();
        startFrom = intent == null ? "action_from_float" : intent.getStringExtra("key_from");
        EasyFragmentLogger.debug("action = %s,from = %s", action, startFrom);
        if ("ACTION_START".equals(action)) {
            startRecord();
        } else if ("ACTION_STOP".equals(action)) {
            stopRecord();
        } else if ("ACTION_PAUSE".equals(action)) {
            pauseRecord();
        } else if ("ACTION_RESUME".equals(action)) {
            resumeRecord();
        } else if ("action_audio_on".equals(action)) {
            enableAudio();
        } else if ("action_audio_off".equals(action)) {
            disableAudio();
        } else if ("ACTION_CLOSE".equals(action)) {
            closeService();
        } else if ("action_screenshot".equals(action)) {
            takeScreenshot();
        } else if ("action_screenshot_share".equals(action)) {
            String packageName = intent.getStringExtra("key_screenshot_platform_package_name");
            String screenshotPath = intent.getStringExtra("key_screenshot_path");
            EasyFragmentLogger.debug("packageName = %s,screenshotPath = %s", packageName, screenshotPath);
            shareScreenshot(packageName, screenshotPath);
        } else if ("action_screenshot_viewer".equals(action)) {
            String screenshotPath = intent.getStringExtra("key_screenshot_path");
            EasyFragmentLogger.debug("screenshotPath = %s", screenshotPath);
            viewScreenshot(screenshotPath);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    public void startRecord() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        // Without a MediaProjection, the start is handed to RecordPermissionActivity with this
        // action and source, and the method returns. A second start while recording does nothing.
        if (RecordController.getInstance().getProjection() == null) {
            RecordPermissionActivity.start(this, "ACTION_START", startFrom);
            return;
        }

        if (recording) {
            return;
        }

        EasyFragmentLogger.debug("startRecord ");

        // A new config is made for each recording. Its path is used by the muxer, the storage
        // monitor, the save prompt and the media scan.
        recordConfig = RecordConfig.createConfig();
        muxer = new MediaMuxerWrapper(recordConfig.filePath);
        if (muxer.getMuxer() == null) {
            return;
        }

        FloatWindowManager.getInstance().showFloatBall("app");

        // The video track is always registered. The audio track is registered only when audio is
        // enabled and the encoder reports ready; otherwise a toast is shown and recording goes on
        // without sound.
        screenSource = new VideoEncoder(RecordController.getInstance().getProjection(), muxer);
        screenSource.setConfig(recordConfig);
        muxer.addVideoTrack(screenSource);

        if (RecordConfig.isAudioEnabled()) {
            AudioEncoder audioSource = new AudioEncoder(muxer);
            if (audioSource.isReady()) {
                muxer.addAudioTrack(audioSource);
            } else {
                ToastUtils.showToast(R.string.record_audio_failed);
            }
        }

        // muxer.start() starts the registered tracks. recording is set after that and before
        // onRecordStarted, reportStat and updateNotification, which all read it: reportStat labels
        // the event start, and the notification shows the stop icon.
        muxer.start();
        recording = true;

        RecordController.getInstance().onRecordStarted();

        reportStat();

        FloatWindowManager.getInstance().showToastResId(R.string.start_record_message);

        updateNotification();

        NotificationUtil.getInstance().showCustomNotification(R.layout.notification_start_record);
    }

    public void stopRecord() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        EasyFragmentLogger.debug("stopRecord ");
        if (!recording) {
            return;
        }

        // The muxer stops the audio track and then the video track. recording is cleared next, so
        // the controller, the statistics (stop or success) and the notification all see the
        // stopped state. The file is then offered for saving and passed to the media scanner.
        muxer.stop();
        recording = false;
        RecordController.getInstance().onRecordStopped();

        //显示保存
        FloatWindowManager.getInstance().showSaveRecords(recordConfig.filePath);

        MediaQuery.scanMediaFile(this, recordConfig.filePath);

        reportStat();
        updateNotification();
    }

    private void closeService() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        // The service leaves the foreground and stops itself, then hides the float ball and drops
        // the shared projection, so the next start or screenshot asks for permission again. No
        // recording is stopped here; the close button is shown only while not recording.
        stopForeground(true);
        stopSelf();
        releaseProjection();
        reportClick("close");


    }

    private void pauseRecord() {

        NotificationUtil.getInstance().collapseStatusBar(this);
        // The paused check makes repeated pause intents do nothing; resumeRecord uses the same
        // check the other way round.
        if (!paused) {
            muxer.pause();
            paused = true;

            RecordController.getInstance().onRecordPaused();
            updateNotification();

            reportClick("pause");
        }
    }

    private void resumeRecord() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        if (paused) {
            muxer.resume();
            paused = false;

            RecordController.getInstance().onRecordResumed();
            updateNotification();

            reportClick("resume");
        }
    }

    private void enableAudio() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        // This only changes the setting for the next recording, which startRecord reads when it
        // builds tracks. The notification switches its audio icon and action to match.
        RecordConfig.setAudioEnabled(true);
        updateNotification();
        reportClick("audio_open");
    }

    private void disableAudio() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        RecordConfig.setAudioEnabled(false);
        updateNotification();
        reportClick("audio_close");
    }

    private void takeScreenshot() {

        NotificationUtil.getInstance().collapseStatusBar(this);

        // Without a projection, the permission activity is started with the screenshot action and
        // the float source, instead of a capture.
        if (RecordController.getInstance().getProjection() == null) {
            RecordPermissionActivity.start(this, "action_screenshot", "action_from_float");
        } else {
            new ScreenshotTaker(RecordController.getInstance().getProjection()).capture();
        }
    }

    private void shareScreenshot(String packageName, String screenshotPath) {

        NotificationUtil.getInstance().collapseStatusBar(this);

        NotificationUtil.getInstance().cancel(3);

        ShareIntents.shareImage(this, screenshotPath, packageName);
        ViewTracker.trackShare("screenshot_share_notification", ShareIntents.getShareTarget(packageName));
    }

    private void viewScreenshot(String screenshotPath) {

        NotificationUtil.getInstance().collapseStatusBar(this);

        ViewTracker.trackScreenshotShareNotify();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(screenshotPath)), "image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    public void setProjection(MediaProjection projection) {
        RecordController.getInstance().setProjection(projection);
    }

    public RecordConfig getConfig() {
        return recordConfig;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyFragmentLogger.debug("onDestroy ");
        RecordController.getInstance().unbindRecorderService(this);
    }

    public void startForegroundNotification() {
        Notification notification = buildNotification();
        startForeground(1, notification);
    }

    private void updateNotification() {
        // buildNotification stores its result in the notification field, and this posts it under
        // id 1, replacing the foreground notification.
        buildNotification();
        NotificationUtil.getInstance().notify(1, notification);
    }

    private Notification buildNotification() {

        // set the custom notification views for foreground service
        final RemoteViews largeView = new RemoteViews(getPackageName(), R.layout.notification_screen_recorder_large);
        // Both views are built from the current flags. Only the large view, type 1, also gets the
        // body click and the title texts.
        bindNotificationViews(largeView, 1);

        // set the custom notification view for the drop down notification bar
        RemoteViews smallView = new RemoteViews(getPackageName(), R.layout.notification_screen_recorder);
        bindNotificationViews(smallView, 2);

        notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(smallView)
                .setCustomBigContentView(largeView)
                .build();
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        return notification;
    }

    private void bindNotificationViews(RemoteViews remoteViews, int viewType) {
        //start or stop
        Intent actionIntent = new Intent(this, ScreenRecorderService.class);
        if (recording) {
            actionIntent.setAction("ACTION_STOP");
            actionIntent.putExtra("key_from", "action_from_notification_button");
            remoteViews.setImageViewResource(R.id.iv_record_start, R.drawable.svg_notification_stop);
        } else {
            actionIntent.setAction("ACTION_START");
            actionIntent.putExtra("key_from", "action_from_notification_button");
            remoteViews.setImageViewResource(R.id.iv_record_start, R.drawable.svg_notification_start);
        }
        // Request codes 0 to 4 keep each button's PendingIntent separate, and FLAG_UPDATE_CURRENT
        // refreshes their extras each time the notification is rebuilt.
        PendingIntent action = PendingIntent.getService(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_record_start, action);

        //下拉后展示的布局
        if (viewType == 1) {

            Intent containerIntent = new Intent(this, ScreenRecorderService.class);
            if (recording) {
                containerIntent.setAction("ACTION_STOP");
                containerIntent.putExtra("key_from", "action_from_notification_body");
                remoteViews.setTextViewText(R.id.tv_notification_title, getText(R.string.notification_title_recording));
                remoteViews.setTextViewText(R.id.tv_notification_content, getText(R.string.notification_content_recording));
                remoteViews.setTextViewText(R.id.tv_start, getText(R.string.notification_stop));
            } else {
                containerIntent.setAction("ACTION_START");
                containerIntent.putExtra("key_from", "action_from_notification_body");
                remoteViews.setTextViewText(R.id.tv_notification_title, getText(R.string.notification_title_ready));
                remoteViews.setTextViewText(R.id.tv_notification_content, getText(R.string.notification_content_ready));
                remoteViews.setTextViewText(R.id.tv_start, getText(R.string.notification_record));
            }
            PendingIntent layoutAction = PendingIntent.getService(this, 1, containerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.layout_notification, layoutAction);
        }


        //pause resume
        Intent pauseIntent = new Intent(this, ScreenRecorderService.class);
        // When not recording, this intent gets no action, which onStartCommand ignores. The pause
        // button is hidden in that state by the visibility step below.
        pauseIntent.putExtra("key_from", "action_from_notification");
        if (recording && paused) {
            pauseIntent.setAction("ACTION_RESUME");
            remoteViews.setImageViewResource(R.id.iv_record_pause, R.drawable.svg_notification_resume);
        } else if (recording && !paused) {
            pauseIntent.setAction("ACTION_PAUSE");
            remoteViews.setImageViewResource(R.id.iv_record_pause, R.drawable.svg_notification_pause);
        }
        PendingIntent pauseAction = PendingIntent.getService(this, 2, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_record_pause, pauseAction);


        //audio on/off record
        Intent audioIntent = new Intent(this, ScreenRecorderService.class);
        audioIntent.putExtra("key_from", "action_from_notification");
        if (RecordConfig.isAudioEnabled()) {
            audioIntent.setAction("action_audio_off");
            remoteViews.setImageViewResource(R.id.iv_record_audio, R.drawable.notification_audio);
        } else {
            audioIntent.setAction("action_audio_on");
            remoteViews.setImageViewResource(R.id.iv_record_audio, R.drawable.notification_audio_off);
        }
        PendingIntent audioAction = PendingIntent.getService(this, 3, audioIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_record_audio, audioAction);
        //close service
        remoteViews.setImageViewResource(R.id.iv_record_close, R.drawable.svg_notification_close);
        Intent closeIntent = new Intent(this, ScreenRecorderService.class);
        closeIntent.setAction("ACTION_CLOSE");
        closeIntent.putExtra("key_from", "action_from_notification");
        PendingIntent closeAction = PendingIntent.getService(this, 4, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_record_close, closeAction);
        //未录屏时才显示关闭按钮
        if (recording) {
            remoteViews.setViewVisibility(R.id.iv_record_close, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_record_pause, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_record_close, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_record_pause, View.GONE);
        }
    }

    /**
     * 释放录屏源
     */
    private void releaseProjection() {

        FloatWindowManager.getInstance().hideFloatBall();

        // Clearing the projection sends startRecord and takeScreenshot through
        // RecordPermissionActivity again.
        RecordController.getInstance().setProjection(null);

        if (muxer != null) {
            muxer = null;
        }
    }

    private void reportStat() {
        // The click label comes from the source and the current recording flag: the float ball and
        // the notification button give start or stop, and the body gives body_start or body_stop.
        // Any other source leaves the label null, which reportClick skips. The none_dau event is
        // sent in every case, labelled start while recording and success afterwards.
        String statLabel = null;
        if ("action_from_float".equals(startFrom)) {
            statLabel = recording ? "start" : "stop";
        } else if ("action_from_notification_body".equals(startFrom)) {
            statLabel = recording ? "body_start" : "body_stop";
        } else if ("action_from_notification_button".equals(startFrom)) {
            statLabel = recording ? "start" : "stop";
        }
        reportClick(statLabel);

        ViewTracker.getInstance("none_dau").category("recorder").label(recording ? "start" : "success").submit();

    }

    private void reportClick(String statLabel) {
        if (TextUtils.isEmpty(statLabel)) {
            return;
        }

        // An empty source or the float source counts as float_ball and is not submitted. Every
        // other source goes out as a float_notification click; for example, pause from
        // action_from_notification is sent under float_notification.
        final String statCategory;
        if (TextUtils.isEmpty(startFrom)) {
            statCategory = "float_ball";
        } else if (startFrom.equalsIgnoreCase("action_from_float")) {
            statCategory = "float_ball";
        } else {
            statCategory = "float_notification";
        }
        EasyFragmentLogger.debug("from = %s,label = %s", statCategory, statLabel);

        if (!"float_ball".equals(statCategory)) {
            ViewTracker.getInstance("click").category(statCategory).label(statLabel).submit();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * RecordController writes these flags from its onRecord callbacks, alongside the service's own
     * assignments.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public class RecorderBinder extends Binder {

        /**
         * getService is package-private, so only classes in this package, such as
         * RecordController, can reach the instance.
         */
        ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }
}
