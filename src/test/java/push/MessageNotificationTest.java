/*
 * Tests message display end to end. Start brings up the main process and the channel with the
 * app's own handlers, and a pull alarm fetches the backend's messages. The test then watches
 * notifications, the lock-screen page, the image cache and the shown count in preferences. Later
 * messages arrive over GCM at the last uploaded token. Local time is forced by changing the
 * default time zone, which is restored after each test, and the hour-window check is also called
 * directly on NotifyMessageManager.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvitix.R;
import com.welvitix.FreshProcess;
import com.welvitix.android.activity.LockScreenActivity;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.manager.LockScreenMessageManager;
import com.welvitix.android.module.message.manager.NotifyMessageManager;
import com.welvitix.android.module.message.notification.handler.LandingIntentHandler;
import com.welvitix.android.module.message.service.MessageIntentService;

import com.welvitix.android.module.message.channel.ChannelActionHandler;
import com.welvitix.android.module.message.channel.ChannelMessageDelegate;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The default time zone is set so that the local time now is the given hour. */
    private static void localHourNow(int hour) {
        // Solves for the offset that makes now + offset fall on hour:00 modulo a day. For example,
        // at 09:30 UTC with hour 12 it gives 2.5 h, so local time reads 12:00.
        long offset = Math.floorMod(hour * 3_600_000L - System.currentTimeMillis(), 86_400_000L);
        // Offsets above 12 h are moved down one day, keeping the zone within -12 h to +12 h. For
        // example, hour 23 at 01:00 UTC gives 22 h, which becomes -2 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43_200_000L ? offset - 86_400_000L : offset), "local"));
    }

    /**
     * The app's start in the main process (the message monitor listens) and in the channel; the
     * message managers an earlier test's app made hold that app, so they are made anew.
     */
    private static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FreshProcess.renew(NotifyMessageManager.class, new NotifyMessageManager());
        FreshProcess.renew(LockScreenMessageManager.class, new LockScreenMessageManager());
        // The handler's static context is pointed at this test's application.
        ReflectionHelpers.setStaticField(LandingIntentHandler.class, "appContext", app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        ChannelDevice.boot(app, new ChannelActionHandler(), new ChannelMessageDelegate());
        return app;
    }

    @Test
    public void pulledMessagesShowAsNotificationAndLockScreenPageAndTheTapOpensThePage() throws Exception {
        // 3001 shows from 08:00 to 22:00
        localHourNow(12);
        Application app = start();
        // Screen off, so the lock-screen position can be used.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // Earlier starts are cleared so the next started activity is the lock-screen page.
        shadowOf(app).clearNextStartedActivities();

        // the pull alarm fetches the backend's messages, which are stored and shown at their
        // positions: 1 the notification, 2 the lock screen while the screen is off
        ChannelDevice.fireAlarm(app, 0x124000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls because the fetch and display run off the test thread.
        ChannelDevice.waitFor(() -> shadowOf(manager).getNotification(3001) != null);
        Notification notification = shadowOf(manager).getNotification(3001);
        assertEquals("Boss rush is on", notification.extras.getString(Notification.EXTRA_TITLE));
        // its picture is preloaded into the image loader's cache, which serves it as a file
        String picture = BackendServer.shared().url() + "/img/message_3001.png";
        ChannelDevice.waitFor(() -> GlideImageLoader.getInstance().isCached(picture));
        assertTrue(GlideImageLoader.getInstance().getFile(picture).length() > 0);
        ChannelDevice.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), page.getComponent().getClassName());
        // The page carries the message as a parcelable extra, and it must be 3002, the position-2
        // message.
        assertEquals(3002, page.<MessageEntity>getParcelableExtra("arg_message_entity").id);

        // Sending the content intent acts as the tap; after idling, the next started activity must
        // open the message's link.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("tictac://Main/videoDetail?post_id=6", open.getDataString());

        // 3001 comes back only 2 hours after it was shown: the hourly check shows nothing
        manager.cancelAll();
        MessageIntentService.startAction(app, "ACTION_CHECK_MESSAGES");
        ChannelDevice.runStartedServices(app);
        // A fixed real wait, since nothing is expected to appear that could be polled for.
        Thread.sleep(1000);
        assertEquals(0, manager.getActiveNotifications().length);

        // 2 shown of the day's 3: a new message takes the last, the next one waits for tomorrow
        assertEquals(2, SharedPrefsUtil.getInt("key_message_shown_count", 0));
        sendNew(app, 3003);
        ChannelDevice.waitFor(() -> shadowOf(manager).getNotification(3003) != null);
        // a style-2 message is shown in its own small layout, with its download button
        RemoteViews content = shadowOf(manager).getNotification(3003).contentView;
        assertEquals(R.layout.notification_style_2, content.getLayoutId());
        // The remote views are inflated to reach the button, whose drawable is checked by the
        // resource it was made from.
        ImageView button = content.apply(app, null).findViewById(R.id.iv_action_btn);
        assertEquals(R.drawable.ic_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The third display brings the count to the day's limit of 3 before 3004 is sent.
        ChannelDevice.waitFor(() -> SharedPrefsUtil.getInt("key_message_shown_count", 0) == 3);
        sendNew(app, 3004);
        Thread.sleep(1000);
        // After a second of real time, 3004 must still have no notification.
        assertNull(shadowOf(manager).getNotification(3004));
    }

    @Test
    public void aMessageShowsOnlyWithinItsHoursOfTheDay() {
        // Start and end times are wide enough to include the present, so only the hour window
        // changes the result.
        MessageEntity message = new MessageEntity();
        message.startTime = "2024-01-01 00:00:00";
        message.endTime = "2099-12-31 23:59:59";
        message.displayCron = "3/2H";
        MessageImpressionEntity impression = new MessageImpressionEntity();
        impression.position = "1";
        impression.remain = 3;
        message.impressionList = Collections.singletonList(impression);
        NotifyMessageManager manager = new NotifyMessageManager();
        // checkShowTime is private, so it is called reflectively with a MessageEntity argument; 1
        // is read as inside the window and 0 as outside.
        ClassParameter<MessageEntity> arg = ClassParameter.from(MessageEntity.class, message);

        message.startHour = "08:00";
        message.endHour = "22:00";
        localHourNow(7);
        // 07:00 is before the 08:00 start, so the result is 0.
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(manager, "checkShowTime", arg));
        localHourNow(12);
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(manager, "checkShowTime", arg));
        // a window past midnight
        message.startHour = "22:00";
        message.endHour = "06:00";
        // Window 22:00 to 06:00: at 12:00 it is outside, and at 23:00 it is inside, after the
        // start and before the end past midnight.
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(manager, "checkShowTime", arg));
        localHourNow(23);
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(manager, "checkShowTime", arg));
    }

    /**
     * A copy of 3002 (style 2, a game to download) under this id, for the notification only, comes
     * in over GCM, to the token the app uploaded.
     */
    private static void sendNew(Application app, int id) {
        // The backend's second message is the template, deep-copied so the stored entry is left
        // unchanged.
        JsonObject message = BackendServer.shared().store().messagesSince(0)
                .getAsJsonArray("msgList").get(1).getAsJsonObject().deepCopy();
        message.addProperty("id", id);
        // Position 1 only, so the copy goes to the notification and not the lock screen.
        message.addProperty("positions", "1");
        JsonArray body = new JsonArray();
        body.add(message);
        Bundle data = new Bundle();
        data.putString("msg", body.toString());
        List<JsonObject> tokens = BackendServer.shared().store().pushTokens();
        // Sent to the token the backend stored last.
        assertTrue(GCMServer.send(app, "YOUR_GCM_SENDER_ID", tokens.get(tokens.size() - 1).get("regId").getAsString(), data));
        // Runs the services that the delivery started.
        ChannelDevice.runStartedServices(app);
    }
}
