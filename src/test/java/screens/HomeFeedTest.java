package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.DailyBestGameView;
import com.welvitix.android.module.community.view.SearchView;
import com.welvitix.android.module.main.view.MainView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private static int pageAsked(BackendServer.RawRequest request) {
        return new JsonParser().parse(request.text()).getAsJsonObject().getAsJsonObject("data").get("page").getAsInt();
    }

    @Test
    public void homeShowsItsSectionsAndPagesOnScroll() {
        RecyclerView list = home(new App());
        List<String> top = App.texts(list);
        assertTrue(top.toString(), top.contains("Dungeon Run") && top.contains("Mika Drift"));

        // the next page fails twice: scrolling again and the footer's reload ask for that page again
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler feed = server.handler("POST", "/page/home");
        List<Integer> pages = new CopyOnWriteArrayList<>();
        server.handle("POST", "/page/home", request -> {
            pages.add(pageAsked(request));
            return BackendServer.Reply.status(500);
        });
        App.scrollToEnd(list);
        App.awaitText(list, "Tap to reload");
        int asked = pages.size();
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        App.await("the page asked again", () -> pages.size() > asked && App.texts(list).contains("Tap to reload"));
        server.handle("POST", "/page/home", request -> {
            pages.add(pageAsked(request));
            return feed.handle(request);
        });
        int rows = list.getAdapter().getItemCount();
        App.click(list, "Tap to reload");
        App.await("the next page's rows", () -> list.getAdapter().getItemCount() > rows);
        assertEquals(pages.toString(), Collections.singleton(2), new HashSet<>(pages));
        App.scrollToEnd(list);
        App.awaitText(list, "No more");
    }

    @Test
    public void theGameIconOfAVideoWithoutAGameOpensNothing() {
        // the first video has no summary, the later ones no game; the row scrolled off and reused
        // for the next video shows only that video's own
        BackendServer.RawHandler feed = App.editReplies("/page/home", data -> {
            for (JsonElement section : data.getAsJsonArray("sections")) {
                if (section.getAsJsonObject().get("type").getAsInt() == 15) {
                    JsonObject post = section.getAsJsonObject().getAsJsonObject("videoPost");
                    post.remove(post.get("title").getAsString().equals("Holding wave 30") ? "summary" : "game");
                }
            }
        });
        try {
            App app = new App();
            RecyclerView list = home(app);
            View row = null;
            for (int i = 0; i < 60 && row == null; i++) {
                list.scrollBy(0, 150);
                App.idle();
                for (int c = 0; c < list.getChildCount(); c++) {
                    View child = list.getChildAt(c);
                    if (list.getChildViewHolder(child).getItemViewType() == R.layout.item_video_type15_style0_layout
                            && App.texts(child).contains("Night race record")) {
                        row = child;
                    }
                }
            }
            List<String> shown = App.texts(row);
            assertTrue(shown.toString(), shown.contains("New best time.") && !shown.contains("Castle Keep"));
            row.findViewById(R.id.iv_game_icon).performClick();
            App.idle();
            assertTrue(app.top() instanceof MainView);
        } finally {
            BackendServer.shared().handle("POST", "/page/home", feed);
        }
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

        // after scrolling one term's results to their end, a new search that fails is retried
        // from its first page
        BackendServer server = BackendServer.shared();
        BackendServer.RawHandler search = server.handler("POST", "/search");
        field.setText("e");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.awaitText(page, "Castle Keep");
        RecyclerView results = page.findViewById(R.id.rv_search_list);
        App.scrollToEnd(results);
        App.awaitText(results, "No more");
        server.handle("POST", "/search", request -> BackendServer.Reply.status(500));
        field.setText("run");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View retry = page.findViewById(R.id.base_state_button);
        App.await("the retry button", retry::isShown);
        List<Integer> pages = new CopyOnWriteArrayList<>();
        server.handle("POST", "/search", request -> {
            pages.add(pageAsked(request));
            return search.handle(request);
        });
        retry.performClick();
        App.awaitText(page, "Dungeon Run");
        server.handle("POST", "/search", search);
        assertEquals(List.of(1), pages);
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
