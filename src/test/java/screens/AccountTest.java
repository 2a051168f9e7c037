/*
 * Signs in through the drawer with Facebook and with Google, and checks the name shown and the
 * session user held by the backend store. Logging out goes through the confirmation page, and the
 * test waits until the drawer shows the sign-in label again and the store no longer holds the
 * session.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.view.LoginView;
import com.welvitix.android.module.community.view.LogoutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AccountTest {

    /**
     * Reads the label of the drawer's login button. A signed-out drawer shows the drawer_sign_in
     * string here.
     */
    private static String loginButton(View drawer) {
        return ((TextView) drawer.findViewById(R.id.personal_login_btn)).getText().toString();
    }

    @Test
    public void facebookLoginShowsTheUserInTheDrawerAndLogoutSignsOut() {
        App app = new App();
        String signIn = app.activity.getString(R.string.drawer_sign_in);
        assertEquals(signIn, loginButton(app.drawer()));

        app.loginWithFacebook("fb-token-lena");
        View drawer = app.drawer();
        App.awaitText(drawer, "Lena Pixel");
        String session = UserSession.getSessionId();
        // The store maps this session to user 1003, the account behind fb-token-lena.
        assertEquals(Long.valueOf(1003), app.server.store().userOfSession(session));

        drawer.findViewById(R.id.personal_out).performClick();
        // Clicking personal_out while signed in opens LogoutView. Nothing signs out until its
        // confirm button is clicked.
        app.page(LogoutView.class).getView().findViewById(R.id.tv_logout_confirm).performClick();
        // Both waits poll the looper, because the logout reaches the backend and the drawer
        // asynchronously.
        App.await("signed out", () -> signIn.equals(loginButton(app.drawer())));
        App.await("session closed", () -> app.server.store().userOfSession(session) == null);
    }

    @Test
    public void googleSignInShowsTheUserInTheDrawer() {
        App app = new App();
        // The Google token goes into a system property before the click, the same way
        // App.loginOnLoginPage sets the Facebook token.
        System.setProperty("google.account.token", "google-token-tao");
        app.drawer().findViewById(R.id.personal_out).performClick();
        app.page(LoginView.class).getView().findViewById(R.id.tv_login_google).performClick();
        // The sign-in screen started for a result is built and run, and its result is handed back
        // to MainActivity.
        app.answerStartedActivity();
        App.awaitText(app.drawer(), "Tao Runner");
        assertEquals(Long.valueOf(1002), app.server.store().userOfSession(UserSession.getSessionId()));
    }
}
