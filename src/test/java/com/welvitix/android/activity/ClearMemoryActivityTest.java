/*
 * Opens ClearMemoryActivity with arg_type 1 against a faked memory state, then waits until its
 * result text holds a digit.
 */
package com.welvitix.android.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welvitix.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClearMemoryActivityTest {

    @Test
    public void theCleanerReportsTheMemoryItFreed() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 2L << 30 is 2,147,483,648 bytes of total memory and 1L << 30 is 1,073,741,824 bytes
        // available, so half is in use.
        memory.totalMem = 2L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);

        Intent intent = new Intent(app, ClearMemoryActivity.class).putExtra("arg_type", 1);
        ClearMemoryActivity activity = Robolectric.buildActivity(ClearMemoryActivity.class, intent).setup().get();
        TextView result = null;
        // At most 100 rounds, each moving the main clock 100 ms, so ten seconds of looper time in
        // all. The loop stops once the view exists and its text is not empty.
        for (int i = 0; i < 100 && (result == null || result.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            result = activity.findViewById(R.id.tv_result);
        }
        // On failure the message shows the text, or null. The pattern asks only for at least one
        // digit anywhere in the text.
        assertTrue(String.valueOf(result == null ? null : result.getText()),
                result != null && result.getText().toString().matches(".*\\d.*"));
    }
}
