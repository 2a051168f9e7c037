/*
 * Sends the Play Store install referrer broadcast with spaces and newlines in the value. It checks
 * that the receiver saves the value with them removed and logs an analytics event carrying it
 * URL-encoded. The event may not be stored at once, so the test flushes and rescans the analytics
 * store every 100 ms, up to 50 times.
 */
package com.welvitix.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import analytics.Analytics;

import com.welvitix.android.lib.util.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GpReferrerReceiverTest {

    @Test
    public void thePlayStoresReferrerIsSavedAndTracked() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=google play&utm_medium=\\nbanner\\n".replace("\\n", "\n")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=googleplay&utm_medium=banner", SharedPrefsUtil.getString("key_gp_referrer"));
        String row = "";
        // Stops at the first pass that finds the event, or after about 5 s.
        for (int i = 0; i < 50 && row.isEmpty(); i++) {
            Thread.sleep(100);
            Analytics.flush();
            for (byte[] stored : Analytics.getStore().loadEvents(Long.MAX_VALUE)) {
                // Event rows are key=value fields ending in a backtick; the row whose ac_sub_ct is
                // referrer is kept.
                if (new String(stored).contains("ac_sub_ct=referrer`")) {
                    row = new String(stored);
                }
            }
        }
        // %3D and %26 are the encoded = and &, so the saved referrer appears as one field.
        assertTrue(row, row.contains("referrer=utm_source%3Dgoogleplay%26utm_medium%3Dbanner`"));
    }
}
