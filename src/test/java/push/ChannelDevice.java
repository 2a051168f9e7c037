/*
 * Simulates a device as seen from the push channel process. Boot makes the activity manager list
 * only the channel process and installs two packages. It then builds and starts the push channel
 * manager and runs every service that start queued. Robolectric neither runs started services nor
 * fires alarms, so the helpers pop queued start intents and build those services by class name.
 * They also send alarm operations chosen by request code and poll with a deadline for work done on
 * other threads.
 */
package push;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.welvitix.android.module.message.PushChannelManager;
import com.welvitix.android.module.message.channel.PushConfigProvider;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host as a device in the ":channel" process: the process list names that process, the Play
 * Store and the services framework are installed, started services run, alarms fire.
 */
final class ChannelDevice {

    /** What the channel hands to the app: actions asked of it and messages delivered. */
    static final class App implements ActionHandler, ChannelMessageHandler {
        /**
         * Copy-on-write lists, so callbacks on channel threads can add while the test thread
         * reads.
         */
        final List<String> actions = new CopyOnWriteArrayList<>();
        /**
         * Filled right after actions in the same call, so the data for actions.get(i) is
         * actionData.get(i).
         */
        final List<Object> actionData = new CopyOnWriteArrayList<>();
        final List<ChannelMessage> messages = new CopyOnWriteArrayList<>();
        /**
         * Returned to every action callback; volatile so a value a test sets is seen on channel
         * threads.
         */
        volatile Object answer = "";

        @Override
        public void invoke(String channel, String action, Object data, ActionCallback callback) {
            actions.add(channel + ":" + action);
            actionData.add(data);
            // Every action succeeds at once, on the thread that invoked it.
            callback.onSuccess(answer);
        }

        @Override
        public void onMessage(ChannelMessage message) {
            messages.add(message);
        }
    }

    private ChannelDevice() {
    }

    /** Boots the channel process with the calls the app's start makes there. */
    static App boot(Application app) {
        App callbacks = new App();
        // One object serves as both handlers, so a test reads actions and messages off the
        // returned value.
        boot(app, callbacks, callbacks);
        return callbacks;
    }

    /** Boots the channel process with these callbacks (the app's own ones, or a test's). */
    static void boot(Application app, ActionHandler actions, ChannelMessageHandler messages) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The list holds only the channel process under the current pid, so looking up this pid
        // finds the ":channel" name.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":channel", Process.myPid(), null)));
        install(app, "com.android.vending");
        install(app, "com.google.android.gsf");

        // Statistics are discarded.
        new PushChannelManager.Builder()
                .setContext(app).setActionCallback(actions)
                .setMessageCallback(messages)
                .setParamsProvider(new PushConfigProvider())
                .setStatCallback((action, args) -> { })
                .build()
                .start();
        // Starting only queues services, so they are run before boot returns.
        runStartedServices(app);
    }

    private static void install(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The installed info carries only the package names and the enabled flag.
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs every service started so far (and those they start), as the system would. */
    static void runStartedServices(Application app) {
        // Idles first so starts posted to the main looper are queued before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = start(intent);
            // An IntentService handles its intent on a worker thread and stops itself afterwards,
            // so the loop waits for that before taking the next intent. Other services count as
            // done once onStartCommand returns.
            if (service instanceof IntentService) {
                waitFor(() -> shadowOf(service).isStoppedBySelf());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static Service start(Intent intent) {
        try {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Each intent gets a new instance, taken through create and onStartCommand with flags
            // 0 and startId 1.
            return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            // An unknown class name fails the test.
            throw new AssertionError(e);
        }
    }

    /** Fires the alarm set with this request code. */
    static void fireAlarm(Application app, int requestCode) throws PendingIntent.CanceledException {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Only the first alarm with this code is sent, and the services it starts run before
            // returning.
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                alarm.operation.send();
                runStartedServices(app);
                return;
            }
        }
        // A missing alarm fails the test instead of passing silently.
        throw new AssertionError("no alarm " + requestCode);
    }

    /**
     * Delay in ms on the real clock to the first alarm with this code, or -1 when there is none;
     * an overdue alarm also comes out negative.
     */
    static long alarmDelay(Application app, int requestCode) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                return alarm.triggerAtTime - System.currentTimeMillis();
            }
        }
        return -1;
    }

    /** Waits (up to 5 s) for work on the channel's own threads. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall time. Each round sleeps 10 ms and idles the main looper, so results
        // posted there count too, giving about 500 rounds at most.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
