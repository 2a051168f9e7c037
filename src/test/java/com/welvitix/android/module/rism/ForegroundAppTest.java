package com.welvitix.android.module.rism;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import com.uc.base.rism.sdk.b_2;
import com.welvitix.aidl.IRismObserver;
import com.welvitix.aidl.IRismService;
import com.welvitix.android.lib.ipc.ChannelBinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForegroundAppTest {

    @Test
    public void gameMovedToForegroundReachesTheObserversOfTheChannelBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The core is one per run; the app's own start in an earlier test may have started it.
        ReflectionHelpers.setStaticField(b_2.class, "instance", null);
        final List<String> changes = new ArrayList<>();
        // As RismManager.start: the channel hands out the observer registry, an observer registers
        // (there the relay to FgAppReporter), then the SDK core starts.
        IRismService service = IRismService.Stub.asInterface(
                new ChannelBinder().getBinder(RismObserverReceiver.ObserverStub.class.getName()));
        service.registerObserver(new IRismObserver.Stub() {
            @Override
            public void onFgAppChanged(String currFgPkgName, String prevFgPkgName, long prevFgAppTime) {
                changes.add(currFgPkgName + "<" + prevFgPkgName);
            }
        });
        b_2.a().a(app, new HashMap());
        b_2.a().b();

        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent("com.example.game",
                System.currentTimeMillis() - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(Arrays.asList("com.example.game<null"), changes);
    }
}
