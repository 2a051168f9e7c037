/*
 * Checks MainActivity's start and how it routes jump URLs. Navigator.openUrl starts an intent,
 * which Robolectric records instead of delivering. Each test takes that intent with
 * getNextStartedActivity and hands it back through newIntent, which is how a page reaches the
 * activity's fragment stack.
 */
package com.welvitix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welvitix.AppStart;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.module.community.view.PermissionView;
import com.welvitix.android.module.community.view.PictureWelcomePageView;
import com.welvitix.android.module.community.view.TopGamesView;
import com.welvitix.android.module.community.view.VideoDetailGuideView;
import com.welvitix.android.module.main.view.MainView;

import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheMainPageAndAsksForTheWelcomeOnce() {
        // On a first start the main page is on top, its tab texts are visible, and WelcomeActivity
        // is requested.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getFragmentStack().getTopFragment() instanceof MainView);
        List<String> texts = AppStart.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Home", "Games", "Category")));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting WelcomeActivity up once is enough for a later MainActivity not to ask for it
        // again, so the welcome is requested at most once.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aJumpUrlOpensItsPageWithTheQueryAsArguments() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Takes the welcome request off the recorded queue, so the next intent read is the one
        // openUrl makes.
        shadowOf(activity).getNextStartedActivity();

        Navigator.openUrl(activity, "tictac://Main/topGames?source_id=1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // newIntent delivers the intent as if the running activity were brought back with it. The
        // query value arrives as a string argument on the new page.
        controller.newIntent(intent);

        EasyFragment top = activity.getFragmentStack().getTopFragment();
        assertTrue(top instanceof TopGamesView);
        assertEquals("1", top.getArguments().getString("source_id"));

        // a jump url without the source id still opens the page
        Navigator.openUrl(activity, "tictac://Main/topGames");
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentStack().getTopFragment() instanceof TopGamesView);
        // A second open of the same URL makes a new page instance rather than reusing the one on
        // top. Its view must already show its title text.
        assertTrue(activity.getFragmentStack().getTopFragment() != top);
        assertTrue(AppStart.texts(activity.getFragmentStack().getTopFragment().getView()).contains("Top games"));

        // urls of no authority (mail links, empty jump urls) are ignored
        Navigator.openUrl(activity, "mailto:x");
        Navigator.openUrl(activity, "");
        // Neither call started anything, so the recorded queue is still empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePermissionPageTheVideoGuideAndThePictureWelcomeOpenByTheirUrls() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity).getNextStartedActivity();
        // urls and pages are parallel arrays: opening each URL must put the class at the same
        // index on top.
        String[] urls = {"tictac://Main/permission?arg_permission=android.permission.RECORD_AUDIO",
                "tictac://Main/videoDetailGuide", "tictac://Main/pictureWelcome"};
        Class<?>[] pages = {PermissionView.class, VideoDetailGuideView.class, PictureWelcomePageView.class};
        for (int i = 0; i < urls.length; i++) {
            Navigator.openUrl(activity, urls[i]);
            controller.newIntent(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(urls[i], pages[i].isInstance(activity.getFragmentStack().getTopFragment()));
        }
        // Index 1 is the permission page, the first page opened over the main page at index 0. It
        // still holds its argument after two more pages are pushed over it.
        assertEquals("android.permission.RECORD_AUDIO",
                activity.getFragmentStack().getFragmentAt(1).getArguments().getString("arg_permission"));
    }
}
