package com.welvitix.android.support.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welvitix.R;
import com.welvitix.android.activity.RecordPermissionActivity;
import com.welvitix.android.support.record.floatview.FloatArcMenu;
import com.welvitix.android.support.record.floatview.FloatBallView;
import com.welvitix.android.support.record.floatview.SaveRecordsView;
import com.welvitix.android.support.record.floatview.ScreenshotShareView;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import capture.ShadowMediaProjection;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest {

    private Application app;
    private ScreenRecorderService service;

    /**
     * The recorder service bound as the system binds it, no capture granted yet, the ball up; the
     * float windows that the last test's app left are let go, as a new process has none.
     */
    @Before
    public void bindTheRecorder() throws Exception {
        for (Field field : FloatWindowManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(app).clearStartedServices();
        service = Robolectric.buildService(ScreenRecorderService.class).create().get();
        RecordController.getInstance().connection.onServiceConnected(
                new ComponentName(app, ScreenRecorderService.class), service.onBind(null));
        RecordController.getInstance().setProjection(null);
        FloatWindowManager.getInstance().showFloatBall("app");
    }

    @Test
    public void theFloatMenuRecordsPausesResumesAndStopsToASavedRecord() throws Exception {
        // a sideways drag of the ball opens no menu; a tap opens it, with its items apart on its arc
        FloatBallView ball = window(FloatBallView.class);
        ball.layout(0, 0, 44, 44); // the size its window gives it
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 20, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 35, 20, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 35, 20, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.getInstance().isArcMenuShowing());
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 35, 20, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 35, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewGroup items = (ViewGroup) window(FloatArcMenu.class).findViewWithTag(app.getString(R.string.tag_float_ball_start)).getParent();
        List<Rect> shown = new ArrayList<>();
        for (int i = 0; i < items.getChildCount(); i++) {
            Rect item = new Rect();
            items.getChildAt(i).getHitRect(item);
            for (Rect other : shown) {
                assertFalse(item + " over " + other, Rect.intersects(item, other));
            }
            shown.add(item);
        }
        FloatWindowManager.getInstance().toggleArcMenu();

        tapMenu(R.string.tag_float_ball_start);
        grantCapture();
        assertTrue(RecordController.getInstance().isRecording());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1));
        String path = service.getConfig().filePath;
        Thread.sleep(300);

        tapMenu(R.string.tag_float_ball_resume);
        assertTrue(RecordController.getInstance().isServicePaused());
        tapMenu(R.string.tag_float_ball_resume);
        assertFalse(RecordController.getInstance().isServicePaused());
        Thread.sleep(300);
        tapMenu(R.string.tag_float_ball_start);

        assertFalse(RecordController.getInstance().isRecording());
        assertTrue(path, new File(path).length() > 0);
        assertNotNull(window(SaveRecordsView.class));
    }

    @Test
    public void screenshotsAreSavedNotifiedSharedAndEachWindowHidesAfterItsOwnTime() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, images);

        tapMenu(R.string.tag_float_ball_screenshot);
        grantCapture();

        ScreenshotShareView share = window(ScreenshotShareView.class);
        assertNotNull(share);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertFalse(shadowOf(notifications).getAllNotifications().isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        share.findViewById(R.id.iv_whatsapp).performClick();
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", shared.getPackage());
        Uri screenshot = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(screenshot.getPath()).length() > 0);

        // a second screenshot, taken 2 s after the first, keeps its window for its own 4 s
        tapMenu(R.string.tag_float_ball_screenshot);
        ScreenshotShareView second = window(ScreenshotShareView.class);
        assertNotNull(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertSame(second, window(ScreenshotShareView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(window(ScreenshotShareView.class));
    }

    /** The permission page asks for the capture and the user agrees. */
    private void grantCapture() {
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordPermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity permission = Robolectric.buildActivity(RecordPermissionActivity.class, ask).setup().get();
        Intent capture = shadowOf(permission).getNextStartedActivityForResult().intent;
        shadowOf(permission).receiveResult(capture, Activity.RESULT_OK, ShadowMediaProjection.consent());
        runRecorderCommands();
    }

    /** Touches the float ball and taps the menu item with this tag. */
    private void tapMenu(int tag) {
        FloatWindowManager.getInstance().toggleArcMenu();
        window(FloatArcMenu.class).findViewWithTag(app.getString(tag)).performClick();
        runRecorderCommands();
    }

    private void runRecorderCommands() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (ScreenRecorderService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends View> T window(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View view : views) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
