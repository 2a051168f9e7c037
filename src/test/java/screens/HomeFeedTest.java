package screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.DailyBestGameView;
import com.welvitix.android.module.community.view.SearchView;
import com.welvitix.android.module.main.view.MainView;

import java.util.List;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class HomeFeedTest {

    private static RecyclerView home(App app) {
        RecyclerView list = app.page(MainView.class).getView().findViewById(R.id.rv_list);
        App.awaitText(list, "Racing week");
        return list;
    }

    @Test
    public void homeShowsItsSectionsAndPagesOnScroll() {
        RecyclerView list = home(new App());
        List<String> top = App.texts(list);
        assertTrue(top.toString(), top.contains("Dungeon Run") && top.contains("Mika Drift"));

        // the next page fails once: the footer offers a reload, which asks for that page again
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler feed = server.handler("POST", "/page/home");
        server.handle("POST", "/page/home", request -> BackendServer.Reply.status(500));
        App.scrollToEnd(list);
        App.awaitText(list, "Tap to reload");
        server.handle("POST", "/page/home", feed);
        App.click(list, "Tap to reload");
        App.awaitText(list, "Best ship build");
        App.scrollToEnd(list);
        App.awaitText(list, "No more");
    }

    @Test
    public void searchShowsGamesUsersAndVideosForATermAndNothingForAnEmptyOne() {
        App app = new App();
        home(app).findViewById(R.id.iv_search).performClick();
        View page = app.page(SearchView.class).getView();
        EditText field = page.findViewById(R.id.et_search_area);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.idle();
        assertFalse(App.texts(page).contains("Dungeon Run"));

        field.setText("run");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.awaitText(page, "Dungeon Run");
        List<String> shown = App.texts(page);
        assertTrue(shown.toString(), shown.contains("Tao Runner") && shown.contains("Floor 50 in one run"));
    }

    @Test
    public void dailyBestOpensFromItsCard() {
        App app = new App();
        home(app).findViewById(R.id.layout_date).performClick();
        app.page(DailyBestGameView.class);
        app.awaitTop("Dungeon Run");
        assertTrue(App.texts(app.top().getView()).contains("Star Lane"));
    }
}
