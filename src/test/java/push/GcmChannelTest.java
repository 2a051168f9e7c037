/*
 * Covers GCM registration with ChannelDevice's recording callbacks and with the app's own
 * handlers. The token reported at boot is used to send a message through the GCM test server. The
 * token the app's handler stores on the backend must be one that server accepts.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gcm.GCMServer;
import com.google.gson.JsonObject;
import com.welvitix.android.module.message.channel.ChannelActionHandler;
import com.welvitix.android.module.message.channel.ChannelMessageDelegate;

import cn.uc.com.pushchannel.core.ChannelMessage;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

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

        // The same index finds the action's data, because the two lists are filled together.
        int upload = channel.actions.indexOf("gcm:action_send_registration");
        assertTrue(channel.actions.toString(), upload >= 0);
        // The action's data is a map whose registrationId is the token.
        String token = (String) ((Map<?, ?>) channel.actionData.get(upload)).get("registrationId");

        Bundle data = new Bundle();
        data.putString("msg", "[{\"id\":7}]");
        // send reports whether the server took the message for this token; services started by the
        // delivery are run next.
        assertTrue(GCMServer.send(app, "YOUR_GCM_SENDER_ID", token, data));
        ChannelDevice.runStartedServices(app);

        ChannelMessage message = channel.messages.get(0);
        assertEquals("gcm", message.getChannelName());
        assertEquals("[{\"id\":7}]", message.getBody());
    }

    @Test
    public void theAppsHandlerUploadsTheRegistrationTokenToTheBackend() {
        Application app = RuntimeEnvironment.getApplication();
        // Tokens are read before boot, so the new upload is found at index tokens.size().
        List<JsonObject> tokens = BackendServer.shared().store().pushTokens();
        ChannelDevice.boot(app, new ChannelActionHandler(), new ChannelMessageDelegate());

        ChannelDevice.waitFor(() -> BackendServer.shared().store().pushTokens().size() > tokens.size());
        JsonObject saved = BackendServer.shared().store().pushTokens().get(tokens.size());
        assertEquals("YOUR_GCM_SENDER_ID", saved.get("senderId").getAsString());
        // the uploaded token is the one Google's push service delivers to
        assertTrue(saved.toString(), GCMServer.send(app, "YOUR_GCM_SENDER_ID", saved.get("regId").getAsString(), new Bundle()));
    }
}
