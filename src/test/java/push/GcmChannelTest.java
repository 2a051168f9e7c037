package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gcm.GCMServer;

import cn.uc.com.pushchannel.core.ChannelMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmChannelTest {

    @Test
    public void registersUploadsTheTokenAndTakesInAMessage() {
        Application app = RuntimeEnvironment.getApplication();
        ChannelDevice.App channel = ChannelDevice.boot(app);

        int upload = channel.actions.indexOf("gcm:action_send_registration");
        assertTrue(channel.actions.toString(), upload >= 0);
        String token = (String) ((Map<?, ?>) channel.actionData.get(upload)).get("registrationId");

        Bundle data = new Bundle();
        data.putString("msg", "[{\"id\":7}]");
        assertTrue(GCMServer.send(app, "YOUR_GCM_SENDER_ID", token, data));
        ChannelDevice.runStartedServices(app);

        ChannelMessage message = channel.messages.get(0);
        assertEquals("gcm", message.getChannelName());
        assertEquals("[{\"id\":7}]", message.getBody());
    }
}
