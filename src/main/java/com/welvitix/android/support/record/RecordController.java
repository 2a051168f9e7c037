/*
 * A process-wide singleton that drives ScreenRecorderService and passes recording events on to
 * RecordObservers. Commands reach the service as start intents that carry an action string and a
 * key_from source, and the service handles them in onStartCommand. A separate binding gives direct
 * access to the service instance, used to read and set its recording and paused flags. The service
 * calls onRecordStarted, onRecordStopped, onRecordPaused and onRecordResumed back; these update
 * those flags, drive RecordStorageMonitor and notify observers. The controller also holds the
 * MediaProjection that the service uses.
 */
package com.welvitix.android.support.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Observable;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import com.welvitix.R;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * 录屏控制器
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class RecordController extends Observable<RecordObserver> {

    private static RecordController instance = null;

    private MediaProjection projection;
    private static boolean bound;
    private ScreenRecorderService service;

    private int spaceFlags;

    private RecordController() {
    }

    /**
     * The instance is created on the first call. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static RecordController getInstance() {
        if (instance == null) {
            synchronized (RecordController.class) {
                if (instance == null) {
                    instance = new RecordController();
                }
            }
        }
        return instance;
    }

    /**
     * The service receives this intent in onStartCommand and is created first if needed. It later
     * chooses statistics labels from key_from.
     */
    public void startRecording(Context context, String from) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("ACTION_START");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void stopRecording(Context context, String from) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("ACTION_STOP");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void pauseRecording(Context context, String from) {

        // Ignored unless the bound service reports recording. Before onServiceConnected runs,
        // service is null, so this check fails and nothing is sent.
        if (!isServiceRecording()) {
            return;
        }
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("ACTION_PAUSE");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void resumeRecording(Context context, String from) {

        if (!isServiceRecording()) {
            return;
        }
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("ACTION_RESUME");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void enableAudio(Context context, String from) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("action_audio_on");

        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void disableAudio(Context context, String from) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("action_audio_off");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    public void takeScreenshot(Context context, String from) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.setAction("action_screenshot");
        intent.putExtra("key_from", from);
        context.startService(intent);
    }

    /**
     * bound is static, so once one bind has been made every later call does nothing until
     * unbindRecorderService clears it. service is filled only later, in onServiceConnected.
     */
    public void bindRecorderService(Context context) {
        if (bound)
            return;
        Intent intent = new Intent(context, ScreenRecorderService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public void init(Context context) {
        bindRecorderService(context);
    }

    public void unbindRecorderService(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }


    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            EasyFragmentLogger.debug("onServiceConnected");
            // Only a binder from ScreenRecorderService is cast and stored. Disconnection only logs
            // and leaves service as it was.
            if (name.getClassName().equals(ScreenRecorderService.class.getName())) {
                ScreenRecorderService.RecorderBinder recorderBinder = (ScreenRecorderService.RecorderBinder) binder;
                service = recorderBinder.getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EasyFragmentLogger.debug("onServiceDisconnected");
        }
    };


    public boolean isServiceRecording() {
        return service != null && service.isRecording();
    }

    public boolean isRecording() {
        return isServiceRecording();
    }

    /**
     * This and the two methods below dereference service directly, so they need onServiceConnected
     * to have run.
     */
    public void setServiceRecording(boolean isRecording) {
        service.setRecording(isRecording);
    }

    public void setServicePaused(boolean isPaused) {
        service.setPaused(isPaused);
    }

    public boolean isServicePaused() {
        return service.isPaused();
    }

    public MediaProjection getProjection() {
        return projection;
    }

    public void setProjection(MediaProjection projection) {
        this.projection = projection;
    }

    public ScreenRecorderService getService() {
        return service;
    }

    /**
     * The service is marked recording and not paused before the space monitor starts. The monitor
     * reads the service's RecordConfig file path, so that config must already exist. Observers are
     * then notified while the observer list is locked.
     */
    public void onRecordStarted() {
        setServiceRecording(true);
        setServicePaused(false);
        startSpaceMonitor();
        synchronized (mObservers) {
            for (RecordObserver observer : mObservers) {
                observer.onRecordStart();
            }
        }
    }

    /**
     * Observers receive the config of the recording that has just ended, read from the service.
     */
    public void onRecordStopped() {
        setServiceRecording(false);
        stopSpaceMonitor();

        synchronized (mObservers) {
            for (RecordObserver observer : mObservers) {
                observer.onRecordStop(service.getConfig());
            }
        }
    }

    public void onSpaceUpdate(long free, long all) {
        synchronized (mObservers) {
            for (RecordObserver observer : mObservers) {
                observer.onSpaceChanged(free, all);
            }
        }
    }

    public void onRecordPaused() {
        pauseSpaceMonitor();
        setServicePaused(true);
        synchronized (mObservers) {
            for (RecordObserver observer : mObservers) {
                observer.onRecordPause();
            }
        }
    }

    public void onRecordResumed() {
        setServicePaused(false);
        resumeSpaceMonitor();
        synchronized (mObservers) {
            for (RecordObserver observer : mObservers) {
                observer.onRecordResume();
            }
        }
    }

    private boolean hasSpaceFlag(int flag) {
        return (spaceFlags & flag) == flag;
    }

    private void startSpaceMonitor() {
        spaceFlags = 1;
        RecordStorageMonitor.getInstance().setFilePath(service.getConfig().filePath);
        //空间监听
        RecordStorageMonitor.getInstance().startRecording();
        // Each callback fires at most one branch, and a bit in spaceFlags marks a threshold
        // already handled. startSpaceMonitor sets bit 1 beforehand, so at free 350 the 500 check
        // is skipped, the 400 check passes, bit 2 is set, and the toast shows 350/70 = 5. A later
        // call at 250 skips the 500 and 400 checks and sets bit 4. Once bits 2, 4 and 8 are set, a
        // call at 100 or below sets bit 16 and stops the recording with the action_from_none
        // source.
        RecordStorageMonitor.getInstance().setListener((free) -> {
            int seconds = (int) (free / 70L);
            String formatStr = AppContextProvider.getContext().getResources().getString(R.string.space_not_enough_message);
            if (free <= 500L && !hasSpaceFlag(1)) {
                spaceFlags = 1;
                FloatWindowManager.getInstance().showToastText(String.format(formatStr, seconds));
            } else if (free <= 400L && !hasSpaceFlag(2)) {
                spaceFlags = spaceFlags | 2;
                FloatWindowManager.getInstance().showToastText(String.format(formatStr, seconds));
            } else if (free <= 300L && !hasSpaceFlag(4)) {
                spaceFlags = spaceFlags | 4;
                FloatWindowManager.getInstance().showToastText(String.format(formatStr, seconds));
            } else if (free <= 200L && !hasSpaceFlag(8)) {
                spaceFlags = spaceFlags | 8;
                FloatWindowManager.getInstance().showToastText(String.format(formatStr, seconds));
            } else if (free <= 100L && !hasSpaceFlag(16)) {
                spaceFlags = spaceFlags | 16;
                stopRecording(AppContextProvider.getContext(), "action_from_none");
            }
        });

    }

    private void pauseSpaceMonitor() {
        RecordStorageMonitor.getInstance().pauseRecording();
    }

    private void resumeSpaceMonitor() {
        RecordStorageMonitor.getInstance().resumeRecording();
    }

    /**
     * Clearing the listener means no warning or stop is fired after recording ends.
     */
    private void stopSpaceMonitor() {
        RecordStorageMonitor.getInstance().stopRecording();
        RecordStorageMonitor.getInstance().setListener(null);
    }
}
