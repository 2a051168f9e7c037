/*
 * Covers the video detail pager opened from the game column. A logged-in user likes the video and
 * follows its author, each checked in the backend store, then opens and closes share, moves to the
 * next video and returns home with the page's back arrow. The second test opens a video from the
 * hot videos special and checks that the detail holds only that post.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.VideoShareView;
import com.welvitix.android.module.community.view.VideoSpecialsView;
import com.welvitix.android.module.main.view.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoDetailTest {

    @Test
    public void videoDetailLikesFollowsTheAuthorOpensShareSwipesToTheNextAndGoesBack() {
        App app = new App();
        app.loginWithFacebook("fb-token-lena");
        Store store = app.server.store();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_center).performClick();
        App.clickInRowOf(main.findViewById(R.id.layout_game_column), "Night race record", R.id.layout_video_post_header);
        ViewPager pager = App.pager(app.page(HorizontalVideoDetailView.class).getView());
        View page = App.shown(pager);
        App.awaitText(page, "Tao Runner");

        page.findViewById(R.id.tv_like).performClick();
        // videoPost(2, 1003L, null) reads post 2 as uid 1003 sees it, and isLiked becomes 1 once
        // the like request is stored.
        App.await("like stored", () -> store.videoPost(2, 1003L, null).get("isLiked").getAsInt() == 1);
        page.findViewById(R.id.tv_follow_btn).performClick();
        // A positive relation from uid 1003 to 1002 means the follow was stored.
        App.await("follow stored", () -> store.relation(1003L, 1002) > 0);
        page.findViewById(R.id.tv_share).performClick();
        app.page(VideoShareView.class);
        // Back closes the share page, and idling lets the detail return before the pager is used.
        app.activity.onBackPressed();
        App.idle();

        // Passing false means no smooth scroll, so the next page becomes current at once.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        App.awaitText(App.shown(pager), "Perfect drift on the pass");
        assertTrue(App.texts(App.shown(pager)).contains("Mika Drift"));

        // the page's own back arrow closes the detail, as the back key does
        App.shown(pager).findViewById(R.id.iv_page_back).performClick();
        app.page(MainView.class);
    }

    @Test
    public void aVideoOfTheHotVideosSpecialOpensItsDetail() {
        App app = new App();
        RecyclerView home = app.page(MainView.class).getView().findViewById(R.id.rv_list);
        App.clickInRow(home, "Hot videos", "More");
        app.followUrl();
        app.page(VideoSpecialsView.class);
        App.click(app.awaitTop("Wall layout that never falls"), "Wall layout that never falls");
        // the special's rows are not plain video rows: the detail shows the opened post alone
        ViewPager pager = App.pager(app.page(HorizontalVideoDetailView.class).getView());
        // A count of 1 means there are no neighbouring videos to swipe to.
        assertEquals(1, pager.getAdapter().getCount());
        App.awaitText(App.shown(pager), "Wall layout that never falls");
    }
}
