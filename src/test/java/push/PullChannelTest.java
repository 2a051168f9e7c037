/*
 * Checks that firing the 0x124000 alarm on a booted channel asks the app to pull, passes the
 * stored answer on as a "pull" message, and sets the same alarm again. The next delay must be over
 * 50,000 and at most 60,000.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullChannelTest {

    @Test
    public void thePullAlarmAsksTheAppToPullAndHandsOnTheAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChannelDevice.App channel = ChannelDevice.boot(app);
        channel.answer = "{\"data\":{\"updateTime\":5,\"msgList\":[]}}";

        ChannelDevice.fireAlarm(app, 0x124000);

        assertTrue(channel.actions.contains("pull:action_pull_message_request"));
        assertEquals("pull", channel.messages.get(0).getChannelName());
        assertEquals(channel.answer, channel.messages.get(0).getBody());
        long next = ChannelDevice.alarmDelay(app, 0x124000);
        assertTrue("next pull in " + next, next > 50_000 && next <= 60_000);
    }
}
