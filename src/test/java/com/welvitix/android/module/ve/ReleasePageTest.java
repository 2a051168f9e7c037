/*
 * Opens the release page for a logged-in account with a device video, then walks the title page
 * and the label page and returns to it before releasing. openRelease logs in through the
 * in-process BackendServer and stores the session. It also registers a release listener that
 * copies the successful VideoReleaseInfo into the caller's one-element array, and the tests wait
 * up to 30 seconds for it. top() is the shared wait-for-page helper that the cover and music tests
 * also use. The second test installs another game, switches to it after choosing a label, and
 * checks that the label choice does not carry over.
 */
package com.welvitix.android.module.ve;

import static com.welvitix.android.module.ve.VideoEditorTest.deviceVideo;
import static com.welvitix.android.module.ve.VideoEditorTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welvitix.R;
import com.welvitix.android.activity.MainActivity;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.module.community.pojo.LoginInfo;
import com.welvitix.android.module.community.view.ScreenRecorderInstallView;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.pojo.VideoClip;
import com.welvitix.android.module.ve.pojo.VideoPreview;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release2.ListenerRegistry;
import com.welvitix.android.module.ve.release2.VideoReleaseManager;
import com.welvitix.android.module.ve.view.VideoEditReleaseView;
import com.welvitix.android.module.ve.view.VideoLabelView;
import com.welvitix.android.module.ve.view.VideoTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.neevek.android.lib.easyfragment.FragmentStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The release page: a title from the title page, the game's labels from /label/list chosen on the
 * label page, then the release button hands the video to the release pipeline, which posts it
 * with that title and those labels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MainApplication.class)
public class ReleasePageTest {

    @Test
    public void theTitleAndAChosenLabelGoWithTheRelease() throws Exception {
        // A one-element array lets the listener's callback hand its result to the test.
        VideoReleaseInfo[] released = new VideoReleaseInfo[1];
        FragmentStack pages = openRelease("release-page", released);
        View page = top(pages, VideoEditReleaseView.class);
        // the description's hint reads light on the page's dark background
        TextView desc = page.findViewById(R.id.tv_label_desc);
        assertEquals("Description and tags", desc.getHint().toString());
        // Luminance above 0.5 puts the hint colour on the light half of the scale.
        assertTrue(Color.luminance(desc.getCurrentHintTextColor()) > 0.5f);

        enterTitleAndChooseDrift(pages, page);

        page.findViewById(R.id.tv_video_release).performClick();
        // A release goes through the pipeline and the backend, so the wait allows 30 seconds of
        // real time.
        waitFor(() -> released[0] != null, 30000);
        assertNotNull(released[0]);
        assertEquals("Drift king", released[0].mVideoReleaseResultInfo.mVideoPost.title);
        // The Drift label, chosen at index 3, must arrive as the single id 4.
        assertEquals(Collections.singletonList(4), released[0].mVideoReleaseDescInfo.getLabelIds());
    }

    @Test
    public void labelsChosenForOneGameDoNotGoWithAnotherGameChosenAfter() throws Exception {
        // Installs a second game in the shadow package manager, so the change-game list can show
        // it under its label Block Fall.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.blockfall";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Block Fall";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        VideoReleaseInfo[] released = new VideoReleaseInfo[1];
        FragmentStack pages = openRelease("release-page-switch", released);
        View page = top(pages, VideoEditReleaseView.class);
        enterTitleAndChooseDrift(pages, page);

        page.findViewById(R.id.tv_change_game).performClick();
        RecyclerView apps = top(pages, ScreenRecorderInstallView.class).findViewById(R.id.rv_install_app);
        waitFor(() -> apps.getChildCount() > 0);
        // Scans only the rows already laid out. If Block Fall is not among them, nothing is
        // clicked and the assertions below fail.
        for (int i = 0; i < apps.getChildCount(); i++) {
            TextView name = apps.getChildAt(i).findViewById(R.id.tv_game_name);
            if ("Block Fall".equals(name.getText().toString())) {
                apps.getChildAt(i).performClick();
                break;
            }
        }
        // Waits for the release page to be back on top after the game switch.
        top(pages, VideoEditReleaseView.class);

        page.findViewById(R.id.tv_video_release).performClick();
        waitFor(() -> released[0] != null, 30000);
        assertEquals("com.example.blockfall", released[0].mVideoReleaseDescInfo.mPackageName);
        // null, not an empty list: no label ids go with the newly chosen game.
        assertEquals(null, released[0].mVideoReleaseDescInfo.getLabelIds());
    }

    /** The release page of a device video of the Turbo Roads game, logged in, with a listener. */
    private static FragmentStack openRelease(String account, VideoReleaseInfo[] released) throws Exception {
        // Logs the account in on the in-process backend and parses its JSON answer into the
        // session id and user.
        LoginInfo login = new Gson().fromJson(BackendServer.shared().store().login("google", account), LoginInfo.class);
        UserSession.setSessionId(login.sessionId);
        UserSession.setUserInfo(login.user);
        // The listener goes into a shared registry and is never removed. Only onSuccess records
        // anything, so a failed release leaves the slot null and the caller's wait runs out.
        ListenerRegistry.getInstance().addListener(new VideoReleaseManager.ReleaseListener() {
            @Override
            public void onSuccess(VideoReleaseInfo info) {
                released[0] = info;
            }

            @Override
            public void onProgress(VideoReleaseInfo info, int process, int maxProgress) {
            }

            @Override
            public void onFail(VideoReleaseInfo info, int code, String msg) {
            }
        });
        FragmentStack pages = Robolectric.buildActivity(MainActivity.class).setup().get().getFragmentStack();
        VideoClip clip = new VideoClip();
        clip.range = new float[]{0f, 5f};
        VideoPreview preview = new VideoPreview();
        preview.videoPath = deviceVideo();
        // The game the video belongs to; the second test checks that the switched game's package
        // replaces it.
        preview.beyondPackageName = "com.example.turboroads";
        preview.videoClips = new ArrayList<>(Collections.singletonList(clip));
        // The router needs the MainActivity, taken from the top page's activity.
        VideoEditRouter.openRelease((MainActivity) pages.getTopFragment().getEasyFragmentActivity(), preview);
        return pages;
    }

    /**
     * Sets the title on the title page and picks the fourth label on the label page. After each
     * page closes, it checks that the release page shows what was entered.
     */
    private static void enterTitleAndChooseDrift(FragmentStack pages, View page) throws Exception {
        page.findViewById(R.id.rl_video_title).performClick();
        View titlePage = top(pages, VideoTitleView.class);
        ((EditText) titlePage.findViewById(R.id.title_edittext)).setText("Drift king");
        titlePage.findViewById(R.id.ic_complete).performClick();
        top(pages, VideoEditReleaseView.class);
        assertEquals("Drift king", ((TextView) page.findViewById(R.id.tv_release_title)).getText().toString());

        page.findViewById(R.id.rl_label_desc).performClick();
        View labelPage = top(pages, VideoLabelView.class);
        ViewGroup labels = labelPage.findViewById(R.id.ft_label);
        waitFor(() -> labels.getChildCount() > 0);
        // The label page lists the game's labels in this order, so index 3 below is Drift.
        assertEquals(Arrays.asList("Highlight", "Guide", "Fun", "Drift", "Time trial"), texts(labels));
        labels.getChildAt(3).performClick();
        labelPage.findViewById(R.id.ic_complete).performClick();
        top(pages, VideoEditReleaseView.class);
        // The labels line shows each chosen label with a leading # and two trailing spaces.
        assertEquals("#Drift  ", ((TextView) page.findViewById(R.id.tv_labels)).getText().toString());
    }

    /**
     * Each child is either a TextView itself or a layout whose tv_tag child holds the text. A
     * child that is neither throws NullPointerException.
     */
    private static java.util.List<String> texts(ViewGroup group) {
        java.util.List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            out.add(child instanceof TextView ? ((TextView) child).getText().toString()
                    : ((TextView) child.findViewById(R.id.tv_tag)).getText().toString());
        }
        return out;
    }

    /** The page's view once the page of this type is on top with its view made. */
    static View top(FragmentStack pages, Class<?> type) throws Exception {
        // The wait returns quietly on timeout, so this assertion makes a timeout fail and names
        // the page actually on top.
        waitFor(() -> type.isInstance(pages.getTopFragment()) && pages.getTopFragment().getView() != null);
        assertTrue(String.valueOf(pages.getTopFragment()), type.isInstance(pages.getTopFragment()));
        return pages.getTopFragment().getView();
    }
}
