/*
 * Checks that the drawer's followers entry, tapped while logged out, first shows the login page,
 * and that a Facebook login there carries on to the followers page. The SDK's provider is set up
 * before the App helper so the login page finds the SDK initialised. The access token is set only
 * after the login page is showing and before its button is tapped.
 */
package screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.internal.FacebookInitProvider;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.LoginView;
import com.welvitix.android.module.community.view.MyFollowersView;
import com.welvitix.android.module.main.view.MainView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class LoginGateTest {

    @Test
    public void aDrawerEntryNeedingAnAccountAsksForLoginThenOpens() {
        // the process start runs the manifest's providers, the Facebook SDK's set-up among them
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.welvitix.FacebookInitProvider");
        App app = new App();
        app.page(MainView.class);
        // the drawer is laid out a moment after the main page shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The entry is looked up on the activity and not on a page's view, and App.idle() lets the
        // posted page change run before page() is asked for the login page.
        app.activity.findViewById(R.id.personal_followers).performClick();
        App.idle();

        LoginView login = app.page(LoginView.class);
        // the device's Facebook app already holds an account
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-gate", "fb-user-gate"));
        login.getView().findViewById(R.id.tv_login_facebook).performClick();

        // There is no assertion: the check is that app.page reaches the followers page, so the
        // entry's target survives the login step.
        app.page(MyFollowersView.class);
    }
}
