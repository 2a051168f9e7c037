/*
 * Boots the channel and fires the heartbeat alarm by its request code. It then waits for a new
 * upstream message on the GCM test server and checks that message's channelSdk field.
 */
package push;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gcm.GCMServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelStartTest {

    @Test
    public void anAlarmReachesItsHandlerOverTheBus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChannelDevice.boot(app);
        // Counted first, so the message this alarm causes sits at index before, whatever earlier
        // sends left.
        int before = GCMServer.upstreamMessages("YOUR_GCM_SENDER_ID").size();

        // the heartbeat alarm goes to the proxy receiver, the proxy service and the registry,
        // whose GCM handler sends an upstream message
        ChannelDevice.fireAlarm(app, 1194128);
        ChannelDevice.waitFor(() -> GCMServer.upstreamMessages("YOUR_GCM_SENDER_ID").size() > before);

        Bundle heartbeat = GCMServer.upstreamMessages("YOUR_GCM_SENDER_ID").get(before);
        assertEquals("i", heartbeat.getString("channelSdk"));
    }
}
