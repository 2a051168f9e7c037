/*
 * Checks that the home list shows a message count once the user logs in with Facebook from the
 * default avatar. The count must equal the follow and like counts that the backend store reports
 * as unread for uid 1003. The follow is stored before any page loads, so it is already there when
 * the count is fetched after login.
 */
package screens;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.facebook.internal.FacebookInitProvider;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.LoginView;
import com.welvitix.android.module.main.view.MainView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UnreadCountTest {

    @Test
    public void homeShowsTheUnreadCountOnceTheUserLogsIn() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.welvitix.FacebookInitProvider");
        App app = new App();
        // Tao starts following Lena
        app.server.store().follow(1002, 1003, 1);
        MainView main = app.page(MainView.class);
        RecyclerView list = main.getView().findViewById(R.id.rv_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        app.activity.findViewById(R.id.iv_default_avatar).performClick();
        LoginView login = app.page(LoginView.class);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-lena", "fb-lena"));
        login.getView().findViewById(R.id.tv_login_facebook).performClick();
        app.page(MainView.class);

        JsonObject unread = app.server.store().unreadCounts(1003);
        // The expected text is the sum of the two store counts. For example, 1 unread follow and 0
        // likes gives "1".
        String expected = String.valueOf(unread.get("followUnreadCount").getAsInt() + unread.get("likeUnreadCount").getAsInt());
        // Polled, because the count arrives from the server after the login. isShown rules out a
        // badge that exists but is hidden.
        App.await("the unread count " + expected, () -> {
            TextView count = list.findViewById(R.id.tv_message_count);
            return count != null && count.isShown() && expected.equals(count.getText().toString());
        });
    }
}
