package com.welvitix;

import com.welvitix.android.lib.util.BackgroundThread;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts the app as a new process would: the background thread that the last test's app
 * left, with its delayed start-up work, is stopped before the next app is made.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        BackgroundThread thread = ReflectionHelpers.getStaticField(BackgroundThread.class, "instance");
        if (thread != null) {
            thread.quit();
            ReflectionHelpers.setStaticField(BackgroundThread.class, "instance", null);
        }
    }
}
