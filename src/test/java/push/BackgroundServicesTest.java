/*
 * Checks the main process's periodic background work. App start runs its deferred work and the
 * services it started are run. Saved preferences and the scheduled alarms then show what ran and
 * when it runs next. Alarms are matched by their saved intent's action and timed against the wall
 * clock. The second test sends the channel's hourly alarm by hand and runs the services it starts.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvitix.android.lib.ipc.ChannelPreferenceProvider;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.service.MessageIntentService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** The app's start in the main process, with its deferred work (the alarm service's first run). */
    private static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three seconds of looper time release delayed start work, and the real 500 ms sleep gives
        // other threads time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        return app;
    }

    /** The alarm set for this action, in milliseconds from now. */
    private static long alarmIn(Application app, String action) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Stays -1 when no alarm has this action; with several matches the last one listed wins.
        long at = -1;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                // Measured against the real clock, so the delay shrinks by the time elapsed since
                // scheduling.
                at = alarm.triggerAtTime - System.currentTimeMillis();
            }
        }
        return at;
    }

    @Test
    public void theAlarmServiceRunsTheDailyAndHourlyWorkAndSetsTheNextRuns() throws Exception {
        // A non-zero count is stored before start so the reset to 0 is visible.
        SharedPrefsUtil.saveInt("key_message_shown_count", 3);
        Application app = start();
        ChannelDevice.runStartedServices(app);

        // never run before: both are due at once; the day's shown count starts again, the hour
        // records the main process alive
        assertEquals(0, SharedPrefsUtil.getInt("key_message_shown_count", -1));
        assertTrue(SharedPrefsUtil.getLong("main_proc_alive_time") > 0);
        long day = alarmIn(app, "ACTION_DAY_INTERVAL");
        long hour = alarmIn(app, "ACTION_HOUR_INTERVAL");
        // The accepted window is one minute wide. A delay of 86 399 000 ms passes, while 86 340
        // 000 fails the strict lower bound. The slack covers time between scheduling and this
        // check.
        assertTrue("next day run in " + day, day > AlarmManager.INTERVAL_DAY - 60_000 && day <= AlarmManager.INTERVAL_DAY);
        assertTrue("next hour run in " + hour, hour > AlarmManager.INTERVAL_HOUR - 60_000 && hour <= AlarmManager.INTERVAL_HOUR);
    }

    @Test
    public void theChannelServicesHourlyTaskChecksMessagesAndItsRunTimeIsServedToOtherProcesses() throws Exception {
        Application app = start();
        ChannelDevice.runStartedServices(app);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Only the first alarm with this action is sent.
            if ("tictac.intent.action.ONE_HOUR_TASK".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        Intent intent;
        // Each started service is run in turn, and the actions sent to MessageIntentService are
        // kept in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ChannelDevice.start(intent);
            if (MessageIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent.getAction());
            }
        }
        // The order is part of the check: preload comes before check.
        assertEquals("[ACTION_PRELOAD_MESSAGES, ACTION_CHECK_MESSAGES]", started.toString());
        long hour = alarmIn(app, "tictac.intent.action.ONE_HOUR_TASK");
        // 3 540 000 to 3 600 000 ms is one hour less one minute of slack.
        assertTrue("next hourly task in " + hour, hour > 3_540_000 && hour <= 3_600_000);

        // the channel process reads the run time through the preference provider
        long ran = ChannelPreferenceProvider.getLong("tictac.intent.action.ONE_HOUR_TASK", 0);
        // The stored run time must be positive and within the last minute of real time.
        assertTrue("ran " + ran, ran > 0 && System.currentTimeMillis() - ran < 60_000);
    }
}
