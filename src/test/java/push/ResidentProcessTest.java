/*
 * Starts ResidentProcess through its own start method and builds the service from the intent it
 * queued. It then checks that a screen-off broadcast makes the service queue itself again with
 * type 1 and the broadcast's action as its event.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvitix.android.service.ResidentProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResidentProcessTest {

    @Test
    public void theDaemonBringsTheServiceBackWhenTheScreenGoesOff() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        ResidentProcess.start(app);
        Intent start = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1. The service must be created before the
        // broadcast, since only a running instance can react to it.
        Robolectric.buildService(ResidentProcess.class, start).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(ResidentProcess.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("type", -1));
        assertEquals(Intent.ACTION_SCREEN_OFF, restart.getStringExtra("event"));
    }
}
