package push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welvitix.android.module.message.channel.ChannelActionHandler;
import com.welvitix.android.module.message.channel.ChannelMessageDelegate;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void aPulledMessageIsShownAsANotificationWhoseTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the main process's deferred start: the message monitor listens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        ChannelDevice.boot(app, new ChannelActionHandler(), new ChannelMessageDelegate());

        // the pull alarm fetches the backend's message, which is stored and shown at position 1
        ChannelDevice.fireAlarm(app, 0x124000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ChannelDevice.waitFor(() -> shadowOf(manager).getNotification(3001) != null);
        Notification notification = shadowOf(manager).getNotification(3001);
        assertEquals("Boss rush is on", notification.extras.getString(Notification.EXTRA_TITLE));

        shadowOf(app).clearNextStartedActivities();
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("tictac://Main/videoDetail?post_id=6", open.getDataString());
    }
}
