package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.mvvm.ViewModelDelegate;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.community.view.CommonWebView;
import com.welvitix.android.module.community.view.GameColumnView;
import com.welvitix.android.module.community.view.GameDetailView;
import com.welvitix.android.module.community.view.GameDetailWithoutVideoView;
import com.welvitix.android.module.community.view.GameFollowView;
import com.welvitix.android.module.community.view.GameInfoView;
import com.welvitix.android.module.community.view.GameSpecialsView;
import com.welvitix.android.module.community.view.GamesCategoryView;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.TopGamesView;
import com.welvitix.android.module.community.view.VideoSpecialsView;
import com.welvitix.android.module.main.view.MainView;

import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GamesTest {

    @Test
    public void gameColumnShowsTheGridAndTheFirstGamesVideos() {
        App app = new App();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_center).performClick();
        View column = main.findViewById(R.id.layout_game_column);
        App.awaitText(column, "Dungeon Run");
        App.awaitText(column, "Night race record");
        assertTrue(App.texts(column).contains("Perfect drift on the pass"));

        // the column's model hears of logins and logouts until the page is gone
        Object model = null;
        for (Fragment page : app.page(MainView.class).getChildFragmentManager().getFragments()) {
            if (page instanceof GameColumnView) {
                model = viewModel((GameColumnView) page);
            }
        }
        assertTrue(EventBus.getDefault().isRegistered(model));
        app.controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(model));
    }

    private static Object viewModel(BaseView<?> page) {
        try {
            Field presenter = BaseView.class.getDeclaredField("presenter");
            presenter.setAccessible(true);
            return ((ViewModelDelegate<?>) presenter.get(page)).getViewModel();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void categoryTabOpensACategorysGames() {
        App app = new App();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_right).performClick();
        App.click(main.findViewById(R.id.home_list), "Strategy and RPG");
        app.page(GamesCategoryView.class);
        View page = app.awaitTop("Castle Keep");
        assertTrue(App.texts(page).contains("Dungeon Run"));
    }

    @Test
    public void gameDetailWithBannerVideoOpensItsInfo() {
        App app = new App();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_right).performClick();
        App.click(main.findViewById(R.id.home_list), "Racing and Arcade");
        App.click(app.awaitTop("Turbo Roads"), "Turbo Roads");
        app.page(GameDetailView.class);
        app.awaitTop("Night race record").findViewById(R.id.tv_game_desc_more).performClick();
        app.page(GameInfoView.class);
        app.awaitTop("Arcade racing on mountain roads.");

        // a video opened from the list covers the page; back on it, the banner's play button plays the video
        app.activity.onBackPressed();
        View detail = app.page(GameDetailView.class).getView();
        App.clickInRowOf(detail, "Night race record", R.id.layout_video_post_header);
        app.page(HorizontalVideoDetailView.class);
        app.activity.onBackPressed();
        app.page(GameDetailView.class);
        ViewGroup banner = detail.findViewById(R.id.video_play_container);
        App.await("the banner player", () -> banner.getChildCount() > 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 300));
        banner.findViewById(R.id.tv_play_status_duration).performClick();
        App.await("the banner video playing", () -> banner.findViewById(R.id.iv_video_thumbnail).getVisibility() == View.GONE);
    }

    @Test
    public void gameDetailWithoutBannerVideo() {
        App app = new App();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_right).performClick();
        App.click(main.findViewById(R.id.home_list), "Casual");
        App.click(app.awaitTop("Farm Day"), "Farm Day");
        app.page(GameDetailWithoutVideoView.class);
        app.awaitTop("Grow, trade and decorate.");
    }

    @Test
    public void jumpUrlsOpenTopGamesTheSpecialsAndTheWebPage() {
        App app = new App();
        RecyclerView home = app.page(MainView.class).getView().findViewById(R.id.rv_list);
        App.awaitText(home, "Racing week");

        App.clickInRow(home, "Hot videos", "More");
        app.followUrl();
        app.page(VideoSpecialsView.class);
        app.awaitTop("Wall layout that never falls");
        app.activity.onBackPressed();

        App.clickInRow(home, "Top games", "More");
        app.followUrl();
        app.page(TopGamesView.class);
        app.awaitTop("Farm Day");
        app.activity.onBackPressed();

        App.scrollTo(home, R.id.iv_banner_right_bottom, null).performClick();
        app.followUrl();
        WebView web = app.page(CommonWebView.class).getView().findViewById(R.id.web_view);
        assertEquals(app.server.url() + "/pages/rules.html", shadowOf(web).getLastLoadedUrl());
        app.activity.onBackPressed();

        App.clickInRow(home, "New and rising", "More");
        app.followUrl();
        app.page(GameSpecialsView.class);
        app.awaitTop("Block Fall");
    }

    @Test
    public void gameFollowListOpensByItsUrlAndSavesAFollow() {
        App app = new App(); // signed out: the list shows, and Save asks for the account
        Navigator.openUrl(app.activity, "tictac://Main/gameFollow");
        app.followUrl();
        app.page(GameFollowView.class);
        App.clickInRowOf(app.awaitTop("Turbo Roads"), "Turbo Roads", R.id.cb_follow_game);
        App.click(app.top().getView(), "Save");
        app.loginOnLoginPage("fb-token-lena");
        App.await("\"Saved\" toast", () -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        App.await("follow saved", () -> app.server.store().games(List.of(1L), 1003L, 0).get(0).getAsJsonObject().get("status").getAsInt() == 1);
    }
}
