/*
 * Drives the record flow from the main page's Record entry to the choose-game page, and checks
 * which installed apps each page offers. chooseGame prepares the device first (overlay and
 * microphone permissions, two launchable apps, the float ball's guide marked done), then opens the
 * pages in order and returns the choose page once its top shows "Block Fall". The first test also
 * binds the recorder service and follows the tap on the game to its launch intent. The second test
 * opens the install page from the list's last entry.
 */
package screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.module.community.view.RecordStartView;
import com.welvitix.android.module.community.view.ScreenRecordChooseGameView;
import com.welvitix.android.module.community.view.ScreenRecorderInstallView;
import com.welvitix.android.module.main.view.MainView;
import com.welvitix.android.support.record.ScreenRecorderService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * The record start page's record button, with overlays and the microphone allowed, on a device
 * with one game of the app's bundled list and one other app installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RecordGamesTest {

    /**
     * Every setting is made before the first click, so the pages opened below see the permissions
     * already granted and both apps already installed.
     */
    private static View chooseGame(App app) {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        install("com.example.blockfall", "Block Fall");
        install("com.example.notes", "Notes");
        ActionDispatcher.getInstance().finishMask(); // the float ball's guide was seen before
        App.click(app.page(MainView.class).getView(), "Record");
        app.page(RecordStartView.class).getView().findViewById(R.id.tv_start_record).performClick();
        app.page(ScreenRecordChooseGameView.class);
        return app.awaitTop("Block Fall");
    }

    /**
     * Registers a package with an activity named packageName + ".Main" and a MAIN/LAUNCHER filter,
     * so package manager queries for launchable apps return it. nonLocalizedLabel gives the label
     * without a string resource. For example, install("com.example.notes", "Notes") adds
     * com.example.notes/com.example.notes.Main, labelled Notes.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName(packageName, packageName + ".Main"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName(packageName, packageName + ".Main"),
                new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
    }

    @Test
    public void theRecordStartPageListsTheInstalledGamesOfTheBundledListAndOpensTheChosenOne() {
        App app = new App();
        View page = chooseGame(app);
        List<String> texts = App.texts(page);
        // Notes is installed but is expected to be left out, and Castle Keep is never installed
        // here, so neither may appear on the page.
        assertFalse(texts.toString(), texts.contains("Notes"));
        assertFalse(texts.toString(), texts.contains("Castle Keep"));

        // opening it binds the recorder, as the system does
        ComponentName recorder = new ComponentName(RuntimeEnvironment.getApplication(), ScreenRecorderService.class);
        // Registers the binder of a freshly created ScreenRecorderService for this component, so
        // the app's bindService for the recorder receives it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(recorder,
                Robolectric.buildService(ScreenRecorderService.class).create().get().onBind(null));
        App.click(page, "Block Fall");
        // Started activities are drained in order until one targets the game's package, either by
        // setPackage or by its component. Other intents on the way are skipped, and null means
        // none matched.
        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (game != null && !"com.example.blockfall".equals(game.getPackage())
                && (game.getComponent() == null || !"com.example.blockfall".equals(game.getComponent().getPackageName()))) {
            game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue("the game was not opened", game != null);
    }

    @Test
    public void theAddEntryOpensTheInstallPageListingTheInstalledApps() {
        App app = new App();
        View page = chooseGame(app);
        RecyclerView list = page.findViewById(R.id.rv_recommend_game);
        // The last adapter position is the add entry. findViewHolderForAdapterPosition gives null
        // for a row that is not laid out, so this relies on the short list fitting on screen.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        App.idle();
        app.page(ScreenRecorderInstallView.class);
        // the games the choose page shows already are not offered again
        View install = app.awaitTop("Notes");
        assertFalse(App.texts(install).toString(), App.texts(install).contains("Block Fall"));
    }
}
