/*
 * Clicks the first game download button shown on the home list, first with the game not installed
 * and then installed. The first click must open the game's Play Store page. The test reads the
 * package name from that page's URL, registers the package with a launcher activity in the shadow
 * package manager, and then expects the same button to start that package.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.module.main.view.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GameStoreTest {

    @Test
    public void aGameNotInstalledOpensItsStorePageAndAnInstalledOneStarts() {
        App app = new App();
        RecyclerView list = app.page(MainView.class).getView().findViewById(R.id.rv_list);
        App.await("a game's button", () -> firstButton(list) != null);
        DownloadButton button = firstButton(list);
        // Empties the app's queue of started activities so the next intent read is the one from
        // the click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the app's start opened
        }

        button.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // The game's package name is the id query parameter of the store URL.
        String game = store.getData().getQueryParameter("id");
        install(game);
        // The same button is clicked again with no rebind. Whether the game is installed is
        // decided at the time of the click.
        button.performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game, start.getComponent().getPackageName());
    }

    /**
     * Registers the package and a "<package>.Main" activity with a MAIN/LAUNCHER intent filter. A
     * lookup for the package's launcher activity then resolves to that activity.
     */
    private static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached. This
     * skips buttons in hidden or recycled rows.
     */
    private static DownloadButton firstButton(View view) {
        if (view instanceof DownloadButton && view.isShown()) {
            return (DownloadButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DownloadButton found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
