/*
 * Tests the user page reached from a video author's avatar: sorting its videos by hottest, its
 * second tab, and a logged-in follow then unfollow checked in the backend store. taosPage drives
 * the main page, the centre tab, the game column row, the detail page and the avatar in that
 * order, and returns the user page's view.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.UserHomePageView;
import com.welvitix.android.module.main.view.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UsersTest {

    /** Opens Tao Runner's page from the author of his video in the game column. */
    private static View taosPage(App app) {
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_center).performClick();
        App.clickInRowOf(main.findViewById(R.id.layout_game_column), "Night race record", R.id.layout_video_post_header);
        View detail = app.page(HorizontalVideoDetailView.class).getView();
        App.awaitText(detail, "Tao Runner");
        detail.findViewById(R.id.iv_user_icon).performClick();
        return app.page(UserHomePageView.class).getView();
    }

    @Test
    public void userPageShowsVideosByEitherOrderAndFollowers() {
        App app = new App();
        View page = taosPage(app);
        App.awaitText(page, "Funniest deaths");
        RecyclerView videos = page.findViewById(R.id.recycler_video);
        // The filter button sits inside the videos list, and its choices open in a popup window,
        // reached through Robolectric's latest popup.
        videos.findViewById(R.id.rl_filter_btn).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rl_hottest).performClick();
        // Both conditions are required, so the list must have been replaced by the hottest order
        // and not merely extended.
        App.await("hottest first", () -> App.texts(videos).contains("Boss wave without a hit")
                && !App.texts(videos).contains("Funniest deaths"));

        // The tab strip's first child holds the tab views, and child 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.st_home_page_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        App.awaitText(page, "Mika Drift");
    }

    @Test
    public void followingAndUnfollowingAUserFromHisPage() {
        App app = new App();
        app.loginWithFacebook("fb-token-new-follower");
        View page = taosPage(app);
        App.awaitText(page, "Funniest deaths");
        // The logged-in user's id is read after login. The store's relation to uid 1002 is
        // positive when following and negative when not.
        long uid = UserSession.getUserId();
        View button = page.findViewById(R.id.fv_follow);
        button.performClick();
        App.await("followed", () -> app.server.store().relation(uid, 1002) > 0);
        App.settle(); // the answer reaches the page
        // The same button is tapped again, which toggles the follow off.
        button.performClick();
        App.await("unfollowed", () -> app.server.store().relation(uid, 1002) < 0);
    }
}
