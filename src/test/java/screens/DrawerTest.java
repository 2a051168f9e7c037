package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welvitix.R;
import com.welvitix.android.activity.WelcomeActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.ui.SwitchButton;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.view.AboutView;
import com.welvitix.android.module.community.view.FeedbackView;
import com.welvitix.android.module.community.view.MyFollowersView;
import com.welvitix.android.module.community.view.MyFollowingView;
import com.welvitix.android.module.community.view.MyVideosView;
import com.welvitix.android.module.community.view.NoticeView;
import com.welvitix.android.module.community.view.PictureDetailView;
import com.welvitix.android.module.community.view.PictureListView;
import com.welvitix.android.module.community.view.SettingView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The drawer's pages for a signed-in user (Mika Drift, 1001, fb-token-mika). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DrawerTest {

    @Test
    public void noticesShowWhoFollowedAndTheUnreadCount() {
        App app = new App();
        app.server.store().like(1004L, null, 4, 1); // Omar likes Mika's video
        app.loginWithFacebook("fb-token-mika");
        View drawer = app.drawer();
        App.awaitText(drawer, "+1");
        drawer.findViewById(R.id.personal_notice).performClick();
        app.page(NoticeView.class);
        app.awaitTop("Omar Quest");
        assertEquals(0, app.server.store().unreadCounts(1001).get("likeUnreadCount").getAsInt());
    }

    @Test
    public void myVideosFollowersAndFollowing() {
        App app = new App();
        app.loginWithFacebook("fb-token-mika");
        View drawer = app.drawer();
        drawer.findViewById(R.id.personal_video).performClick();
        app.page(MyVideosView.class);
        app.awaitTop("Floor 50 in one run");
        app.activity.onBackPressed();
        app.drawer().findViewById(R.id.personal_followers).performClick();
        app.page(MyFollowersView.class);
        app.awaitTop("Lena Pixel");
        app.activity.onBackPressed();
        app.drawer().findViewById(R.id.personal_following).performClick();
        app.page(MyFollowingView.class);
        app.awaitTop("Tao Runner");
    }

    @Test
    public void theFollowButtonOfAFollowerRowWithoutAUserDoesNothing() {
        // the row without a user comes after enough rows to reuse one scrolled off
        BackendServer.RawHandler fans = App.editReplies("/user/fans", data -> {
            JsonArray users = data.getAsJsonArray("fansList");
            if (users.size() > 0) {
                users.addAll(users.deepCopy());
                users.addAll(users.deepCopy());
                users.add(new JsonObject());
            }
        });
        try {
            App app = new App();
            app.loginWithFacebook("fb-token-mika");
            app.drawer().findViewById(R.id.personal_followers).performClick();
            app.page(MyFollowersView.class);
            RecyclerView list = app.awaitTop("Lena Pixel").findViewById(R.id.recycler_followers);
            App.scrollToEnd(list);
            View empty = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && name.getText().length() == 0) {
                    empty = list.getChildAt(i);
                }
            }
            empty.findViewById(R.id.follow_btn).performClick();
            App.idle();
            assertTrue(app.top() instanceof MyFollowersView);
        } finally {
            BackendServer.shared().handle("POST", "/user/fans", fans);
        }
    }

    @Test
    public void pictureListOpensAPicture() {
        App app = new App();
        app.loginWithFacebook("fb-token-mika");
        app.drawer().findViewById(R.id.personal_picture).performClick();
        app.page(PictureListView.class);
        App.click(app.awaitTop("Castle at dusk"), "Castle at dusk");
        app.page(PictureDetailView.class);
    }

    @Test
    public void settingSwitchesAreKept() {
        App app = new App();
        app.drawer().findViewById(R.id.personal_setting).performClick();
        View notification = app.page(SettingView.class).getView().findViewById(R.id.setting_notification_switch);
        assertTrue(SharedPrefsUtil.getBoolean4("key_switch_notification", true));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(SharedPrefsUtil.getBoolean4("key_switch_notification", true));
        assertTrue(SharedPrefsUtil.getBoolean4("key_switch_lock_screen", true));

        // a drag that a scrolling parent takes over leaves the next tap a tap
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7, 1, 0));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 7, 1, 0));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        notification.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(SharedPrefsUtil.getBoolean4("key_switch_notification", false));

        // a state set from code on a drawn switch is drawn again
        notification.draw(new Canvas(Bitmap.createBitmap(notification.getWidth(), notification.getHeight(), Bitmap.Config.ARGB_8888)));
        ((SwitchButton) notification).setChecked(false);
        assertTrue(notification.isDirty());
    }

    @Test
    public void welcomeOnFirstRunFeedbackOpensASiteAndAboutShowsTheWelcomeAgain() {
        App app = new App();
        Intent first = welcome(app);
        assertFalse(first.getBooleanExtra("arg_reshow_welcome", false));
        app.drawer().findViewById(R.id.personal_feedback).performClick();
        app.page(FeedbackView.class).getView().findViewById(R.id.tv_feedback_facebook).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(browser != null);
        app.activity.onBackPressed();
        app.drawer().findViewById(R.id.personal_about).performClick();
        app.page(AboutView.class).getView().findViewById(R.id.tv_more_detail).performClick();
        assertTrue(welcome(app).getBooleanExtra("arg_reshow_welcome", false));
    }

    private static Intent welcome(App app) {
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        while (started != null && !WelcomeActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app.activity).getNextStartedActivity();
        }
        assertTrue("welcome started", started != null);
        return started;
    }
}
