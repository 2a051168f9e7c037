/*
 * Checks what happens once MainApplication's deferred start has run and UsageStatsManager reports
 * a bound game moving to the foreground. The float ball must show, and the game's package must be
 * stored under key_record_game. The test first clears singletons that earlier tests may have
 * filled, and gives the app its channel service binding and the overlay permission. It then waits
 * for the config, adds the usage event and advances the main clock.
 */
package com.welvitix.android.module.rism;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;

import com.uc.base.rism.sdk.b_2;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.service.ChannelService;
import com.welvitix.android.support.config.ConfigManager;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppTest {

    @Test
    public void aBoundGameMovedToTheForegroundAfterTheAppsStartShowsTheFloatBall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The core, the config and the float window are one per run; an earlier test's app may
        // have started, fetched or shown them.
        ReflectionHelpers.setStaticField(b_2.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "instance", null);
        // The system binds the app's channel service and lets it draw over other apps.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChannelService.class),
                Robolectric.buildService(ChannelService.class).create().get().onBind(new Intent()));
        ShadowSettings.setCanDrawOverlays(true);

        // MainApplication's deferred start: the config (float ball switched on), the RISM core and
        // RismManager's relay through the channel.
        for (int i = 0; i < 40 && !configFetched(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        // The event time lies one second before now, after the app's start has run.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.blockfall",
                System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Three seconds of looper time for the app's scheduled work to read the usage event.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(FloatWindowManager.getInstance().isBallShown());
        assertEquals("com.example.blockfall", SharedPrefsUtil.getString("key_record_game"));
    }

    /** The float window shown here belongs to this test's app. */
    @After
    public void dropTheFloatWindow() {
        // Cleared after the test too, so a later test's app does not find this app's float window.
        ReflectionHelpers.setStaticField(FloatWindowManager.class, "instance", null);
    }

    /**
     * Reads through getInstance after the field was cleared, so any config found belongs to this
     * test's app.
     */
    private static boolean configFetched() {
        return ConfigManager.getInstance().getConfig() != null;
    }
}
