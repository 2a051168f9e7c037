/*
 * Runs before each test's application is set up. It resets static singletons by reflection so that
 * nothing from an earlier test's app is reused.
 */
package com.welvitix;

import com.welvitix.android.lib.util.BackgroundThread;
import com.welvitix.android.lib.util.InstalledAppManager;
import com.welvitix.android.module.message.MessageRepository;
import com.welvitix.android.module.message.ipc.MessageMonitor;
import com.welvitix.android.module.message.ipc.MonitorManager;
import com.welvitix.android.support.db.AppDatabase;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts the app as a new process would: the background thread that the last test's app
 * left, with its delayed start-up work, is stopped before the next app is made; the message
 * module's singletons bound to the last app's database and receivers, and the installed apps it
 * listed, are made anew (those that hold the app itself are renewed by their tests once the app is
 * made).
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The thread is found by its field name, so renaming that field breaks this plugin at run
        // time rather than at compile time.
        BackgroundThread thread = ReflectionHelpers.getStaticField(BackgroundThread.class, "instance");
        if (thread != null) {
            // Quitting first stops its queued delayed work from running against the new app. The
            // field is then cleared so the quit thread is not handed out again.
            thread.quit();
            ReflectionHelpers.setStaticField(BackgroundThread.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(AppDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(MonitorManager.class, "instance", null);
        ReflectionHelpers.setStaticField(InstalledAppManager.class, "instance", null);
        // MessageMonitor keeps its instance in a nested holder, so it is replaced with a new
        // object rather than set to null.
        renew(MessageMonitor.class, new MessageMonitor());
    }

    /** Gives a singleton held in its class's InstanceHolder anew. */
    public static void renew(Class<?> type, Object instance) {
        // The holder is found by its binary name, the outer class name followed by
        // $InstanceHolder. A missing holder is a setup error and fails the test as an
        // AssertionError.
        try {
            ReflectionHelpers.setStaticField(Class.forName(type.getName() + "$InstanceHolder"), "INSTANCE", instance);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
