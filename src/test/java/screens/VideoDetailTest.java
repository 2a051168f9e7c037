package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.module.community.view.HorizontalVideoDetailView;
import com.welvitix.android.module.community.view.VideoShareView;
import com.welvitix.android.module.main.view.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideoDetailTest {

    private static ViewPager pager(View root) {
        if (root instanceof ViewPager) {
            return (ViewPager) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the pager shows now. */
    private static View shown(ViewPager pager) {
        App.await("page in place", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void videoDetailLikesFollowsTheAuthorOpensShareAndSwipesToTheNext() {
        App app = new App();
        app.loginWithFacebook("fb-token-lena");
        Store store = app.server.store();
        View main = app.page(MainView.class).getView();
        main.findViewById(R.id.tab_center).performClick();
        App.clickInRowOf(main.findViewById(R.id.layout_game_column), "Night race record", R.id.layout_video_post_header);
        ViewPager pager = pager(app.page(HorizontalVideoDetailView.class).getView());
        View page = shown(pager);
        App.awaitText(page, "Tao Runner");

        page.findViewById(R.id.tv_like).performClick();
        App.await("like stored", () -> store.videoPost(2, 1003L, null).get("isLiked").getAsInt() == 1);
        page.findViewById(R.id.tv_follow_btn).performClick();
        App.await("follow stored", () -> store.relation(1003L, 1002) > 0);
        page.findViewById(R.id.tv_share).performClick();
        app.page(VideoShareView.class);
        app.activity.onBackPressed();
        App.idle();

        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        App.awaitText(shown(pager), "Perfect drift on the pass");
        assertTrue(App.texts(shown(pager)).contains("Mika Drift"));
    }
}
