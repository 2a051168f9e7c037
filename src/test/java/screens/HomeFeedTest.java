package screens;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.main.view.MainView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class HomeFeedTest {

    @Test
    public void homeShowsItsSectionsAndPagesOnScroll() {
        App app = new App();
        RecyclerView list = app.page(MainView.class).getView().findViewById(R.id.rv_list);
        App.awaitText(list, "Racing week");
        List<String> top = App.texts(list);
        assertTrue(top.toString(), top.contains("Dungeon Run") && top.contains("Mika Drift"));

        App.scrollToEnd(list);
        App.awaitText(list, "No more");
        assertTrue(App.texts(list).contains("Best ship build"));
    }
}
