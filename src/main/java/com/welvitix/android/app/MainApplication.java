/*
 * Sets up the app once per process. attachBaseContext prepares a disk cache and classifies the
 * current process by name. onCreate then runs shared setup in every process and branches into
 * main-process or channel-process setup. The static instance, set in the constructor, backs
 * getInstance and getContext. In the main process, light setup runs at once, native libraries load
 * on a background thread, and a further batch of services starts on a background thread 3000 ms
 * later. A process that is neither main nor channel gets only the shared setup.
 */
package com.welvitix.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;

import analytics.Analytics;
import analytics.CommonParams;
import analytics.EventBuffer;
import analytics.EventDatabase;
import analytics.LogUploader;
import cn.uc.librendr.lib.jni.LibrendrEnvironment;

import com.welvitix.android.common.manager.ExceptionUtils;
import com.welvitix.android.common.manager.VideoEditGate;
import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.StorageUtil;
import com.welvitix.android.lib.crash.CrashHandler;
import com.welvitix.android.lib.stat.ProcessStat;
import com.welvitix.android.lib.stat.AppEventStat;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatManager;
import com.welvitix.android.lib.tech.TechModule;
import com.welvitix.android.lib.util.BackgroundThread;
import com.welvitix.android.module.message.channel.ChannelMessageDelegate;
import com.welvitix.android.module.message.channel.ChannelActionHandler;
import com.welvitix.android.module.message.channel.PushConfigProvider;
import com.welvitix.android.module.message.channel.ChannelStatDelegate;
import com.welvitix.android.module.message.PushChannelManager;
import com.welvitix.android.module.message.ipc.MonitorManager;
import com.welvitix.android.module.message.ipc.MessageMonitor;
import com.welvitix.android.module.ve.helper.RawResourceCopier;
import com.welvitix.android.module.ve.release2.VideoReleaseListener;
import com.welvitix.android.module.release.listener.PictureReleaseListener;
import com.welvitix.android.module.rism.RismManager;
import com.welvitix.android.service.AlarmIntentService;
import com.welvitix.android.service.ChannelService;
import com.welvitix.android.service.ResidentProcess;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.FileApiManager;
import com.welvitix.android.support.api.ServiceFactory;
import com.welvitix.android.support.config.ConfigManager;
import com.welvitix.android.support.db.AppDatabase;
import com.welvitix.android.support.network.NetworkMonitor;
import com.welvitix.android.support.share.ShareConfig;
import com.welvitix.cache.DiskCache;
import com.uc.share.open.ShareSdk;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class MainApplication extends MultiDexApplication {
    public static long createTime;
    /**
     * Set when the class is loaded, before onCreate stamps createTime, so createTime minus
     * launchTime gives the gap between class load and onCreate in uptime milliseconds.
     */
    public static long launchTime = SystemClock.uptimeMillis();
    private static MainApplication instance = null;
    private Handler mainHandler;

    public MainApplication() {
        // Assigned in the constructor so getInstance and getContext already work inside
        // attachBaseContext, before onCreate runs.
        instance = this;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        File cacheDir = StorageUtil.getCacheDir(base);
        // The cache size limit is 10 * 1024 * 1024 = 10,485,760.
        DiskCache.getInstance().init(cacheDir, 10 * 1024 * 1024);
        String processName = DeviceType.getProcessName(base);
        // Classification has to happen here, before onCreate, because onCreate and onTerminate
        // branch on DeviceType.isMainProcess and isChannelProcess.
        DeviceType.classifyProcess(processName);
        EasyFragmentLogger.debug("processName %s", processName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createTime = SystemClock.uptimeMillis();
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Shared setup runs in every process before the process-specific branch.
        initModules();

        if (DeviceType.isMainProcess()) {
            initMainProcess();
        } else if (DeviceType.isChannelProcess()) {
            initMessageProcess();
        }
    }

    protected void initModules() {
        // Crash handler setup is posted to the background thread so it does not hold up onCreate.
        BackgroundThread.post(CrashHandler::init);
        ApiManager.getInstance().init(this);
        ServiceFactory.getInstance().init(this);
        // The uploader takes ServiceFactory's logger service, so ServiceFactory must be
        // initialised on the line before.
        Analytics.init(new EventBuffer(), new EventDatabase(this), new LogUploader(ServiceFactory.getLoggerService()),
                new CommonParams(this));
        StatManager.getInstance().init(this);

        MonitorManager.getInstance().init(instance);
        initRxErrorHandler();

        // getProcessInfo returns a raw Map, and its name and mode values are cast to String when
        // passed on, so a non-String value would throw ClassCastException.
        Map processInfo = DeviceType.getProcessInfo(this);
        EasyFragmentLogger.debug("process name = %s, mode = %s", processInfo.get("name"), processInfo.get("mode"));
        ProcessStat.logProcessEvent((String) processInfo.get("name"), (String) processInfo.get("mode"));
    }

    private void initMainProcess() {
        StatManager.getInstance().init(this);
        StatManager.getInstance().stop();
        ViewTracker.recordTimestamp();

        // Library loading runs off the main thread, and its outcome reaches the rest of the app
        // only through VideoEditGate.
        BackgroundThread.post(this::loadNativeLibs);

        AppEventStat.logApplicationCreate();

        FileApiManager.getInstance().init(this);
        ShareSdk.sdkInitialize(getContext(), new ShareConfig(getContext()));
        ChannelService.startChannelService(getContext());
        // create the release listeners up front
        VideoReleaseListener.getInstance();
        PictureReleaseListener.getInstance();

        // Deferred by 3000 ms on the background thread to keep this batch out of application
        // start. Every step in the block runs in order on that thread.
        BackgroundThread.postDelayed(() -> {
            TechModule.init();
            NetworkMonitor.getInstance();
            ResidentProcess.start(this);
            RawResourceCopier.copyRawIfVersionChanged();
            ConfigManager.getInstance().fetchConfig();
            RismManager.getInstance().start();
            MessageMonitor.getInstance().initialize();
            // The try block makes an exception from starting the alarm service get logged rather
            // than thrown out of the background task.
            try {
                AlarmIntentService.start( MainApplication.this,"ACTION_INITIAL");
            } catch (Exception e){
                EasyFragmentLogger.logThrowable(e);
            }
        }, 3000L);
    }

    /**
     * Opens the database first, then builds and starts the push channel with its action, message,
     * config and stat handlers. It then starts ChannelService, which the main process also starts.
     */
    private void initMessageProcess() {
        AppDatabase.getInstance();
        new PushChannelManager.Builder()
                .setContext(instance).setActionCallback(new ChannelActionHandler())
                .setMessageCallback(new ChannelMessageDelegate())
                .setParamsProvider(new PushConfigProvider())
                .setStatCallback(new ChannelStatDelegate())
                .build()
                .start();
        ChannelService.startChannelService(getContext());

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        // Only the main process unregisters from StatManager here.
        if (DeviceType.isMainProcess()) {
            StatManager.getInstance().unregister(this);
        }
    }

    /**
     * If both libraries link, it points the renderer at the raw resource directory and marks video
     * editing available. On an UnsatisfiedLinkError it marks video editing unavailable and records
     * an init_ve_so_fail event with the full stack trace under error_reason.
     */
    public void loadNativeLibs() {
        try {
            System.loadLibrary("u3player");
            System.loadLibrary("rendr");
            LibrendrEnvironment.setResourceRootPath(RawResourceCopier.getRawDirectory());
            VideoEditGate.setAvailable(true);
        } catch (UnsatisfiedLinkError ule) {
            VideoEditGate.setAvailable(false);
            String errorInfo = ExceptionUtils.getStackTraceString(ule);
            HashMap<String, Object> params = new HashMap<>();
            params.put("error_reason", errorInfo);
            ViewTracker.trackSubCategoryEvent("init_ve_so_fail", params);
            EasyFragmentLogger.logThrowable(ule);
        }
    }



    public static boolean isRelease() {
        return "release".equals("release");
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    private void initRxErrorHandler() {
        // With this handler set, errors RxJava cannot deliver are logged and printed instead of
        // going to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(throwable -> {
            EasyFragmentLogger.logThrowable(throwable);
            throwable.printStackTrace();
        });
    }

}
