package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.welvitix.android.activity.BaseActivity;
import com.welvitix.android.lib.auth.AuthManager;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.module.community.view.Welcome2View;
import com.welvitix.android.support.api.ApiService2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The stats as the app starts them (MainApplication.initModules inits Analytics with the event
 * database and the log uploader).
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static List<String> storedRows(String part) {
        List<String> rows = new ArrayList<>();
        for (byte[] row : Analytics.getStore().loadEvents(Long.MAX_VALUE)) {
            String text = new String(row);
            if (text.contains(part)) {
                rows.add(text);
            }
        }
        return rows;
    }

    private static Set<String> uploaded() {
        Set<String> received = new HashSet<>();
        for (JsonArray upload : BackendServer.shared().store().logs()) {
            for (JsonElement row : upload) {
                received.add(row.getAsString());
            }
        }
        return received;
    }

    @Test
    public void eventsAreStoredByFiftiesThenUploadedToTheLogHostAndDeleted() throws Exception {
        Analytics.flush(); // the app's own events so far
        for (int i = 0; i < 50; i++) {
            Analytics.newEvent("click").category("upload_test").label("item" + i).commit();
        }
        List<String> rows = storedRows("ac_sub_ct=upload_test`");
        assertEquals(50, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("ac_action=click`") && rows.get(0).contains("os=android`"));
        Set<String> sent = new HashSet<>();
        for (String row : rows) {
            sent.add(AuthManager.getInstance().encrypt(row));
        }
        Thread.sleep(5);

        ViewTracker.flushEvents();

        assertTrue(uploaded().containsAll(sent));
        assertEquals(0, storedRows("ac_sub_ct=upload_test`").size());
    }

    @Test
    public void anUploadWhileTheFiftiethEventIsStoredLosesNoRow() throws Exception {
        Analytics.flush();
        EventStore database = Analytics.getStore();
        List<String> saved = new CopyOnWriteArrayList<>();
        CountDownLatch loaded = new CountDownLatch(1);
        CountDownLatch written = new CountDownLatch(50);
        Thread upload = new Thread(Analytics::uploadPending);
        // The upload starts once the first row is stored, and deletes only after the last one is.
        Analytics.init(new EventBuffer(), new EventStore() {
            @Override
            public void saveEvent(long ts, String row) {
                database.saveEvent(ts, row);
                if (row.contains("ac_sub_ct=upload_race`")) {
                    saved.add(row);
                    written.countDown();
                    if (saved.size() == 1) {
                        LockSupport.parkNanos(5_000_000); // the upload's time comes after this row's
                        upload.start();
                        await(loaded, 1); // the upload's snapshot, unless it waits for this flush
                    }
                }
            }

            @Override
            public int deleteBefore(long ts) {
                if (loaded.getCount() == 0) {
                    await(written, 5);
                }
                return database.deleteBefore(ts);
            }

            @Override
            public List<byte[]> loadEvents(long maxTs) {
                List<byte[]> rows = database.loadEvents(maxTs);
                loaded.countDown();
                return rows;
            }
        }, Analytics.getUploader(), Analytics.getParamProvider());
        for (int i = 0; i < 50; i++) {
            Analytics.newEvent("click").category("upload_race").label("item" + i).commit();
        }
        upload.join();

        Set<String> received = uploaded();
        List<String> stored = storedRows("ac_sub_ct=upload_race`");
        for (String row : saved) {
            assertTrue(row, stored.contains(row) || received.contains(AuthManager.getInstance().encrypt(row)));
        }
    }

    private static void await(CountDownLatch latch, int seconds) {
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rowsKeptMoreThanSevenDaysAreDroppedInsteadOfUploaded() {
        long day = 24 * 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        Analytics.getStore().saveEvent(now - 8 * day, "ac_action=kept_too_long`");
        Analytics.getStore().saveEvent(now - 6 * day, "ac_action=kept_six_days`");

        ViewTracker.flushEvents();

        Set<String> received = uploaded();
        assertTrue(received.contains(AuthManager.getInstance().encrypt("ac_action=kept_six_days`")));
        assertFalse(received.contains(AuthManager.getInstance().encrypt("ac_action=kept_too_long`")));
        assertEquals(0, storedRows("ac_action=kept_too_long`").size());
    }

    @Test
    public void theAppsStartRecordsItsProcess() throws Exception {
        // written at once (commitNow) on a pool thread
        for (int i = 0; i < 50 && storedRows("ac_label=process`").isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<String> rows = storedRows("ac_label=process`");
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("ac_action=none_dau`") && rows.get(0).contains("type=1`"));
    }

    @Test
    public void aVideoDetailCallIsTimedPhaseByPhase() throws Exception {
        ApiService2.fetchVideoDetail(6, "stat_test").subscribe(post -> { }, error -> { });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 200 && rows.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Analytics.flush();
            rows = storedRows("ac_label=net_duration`");
        }

        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("net_path=/video/detail`")
                && rows.get(0).contains("net_cache=false`") && !rows.get(0).contains("net_call=-"));
    }

    @Test
    public void aShownPageIsAPageViewUnderItsName() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new Welcome2View().show(activity, false);
        shadowOf(Looper.getMainLooper()).idle();
        Analytics.flush();

        List<String> views = storedRows("ac_action=pv`");
        assertEquals(1, views.size());
        assertTrue(views.get(0), views.get(0).contains("ac_sub_ct=welcome`"));
    }
}
