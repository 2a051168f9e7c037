/*
 * Checks that a click on a view tagged with StatTags.setPageName is stored as an event row. That
 * row also carries the page parameters set on StatManager. A plain Activity holds one button, and
 * a touch-down through the decor view comes before performClick. Analytics.flush then moves
 * pending events into the store before the newest row is read.
 */
package com.welvitix.android.lib.stat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import analytics.Analytics;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.stat.page.StatManager;
import com.welvitix.android.lib.stat.page.StatTags;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ClickStatTest {

    @Test
    public void aClickOnATaggedViewIsRecordedWithItsPage() {
        // The activity is only created at first, so the button can be set as content before the
        // activity starts, resumes and becomes visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Button button = new Button(activity);
        activity.setContentView(button, new ViewGroup.LayoutParams(200, 100));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        HashMap<String, String> page = new HashMap<>();
        page.put("ac_sub_ct", "home");
        StatManager.getInstance().setParams(page);
        StatTags.setPageName(button, "like");
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The down event lands 10 pixels inside the button's top-left corner and passes through
        // the window's view tree. performClick on its own sends no touch event.
        activity.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
        button.performClick();
        Analytics.flush();

        List<byte[]> rows = Analytics.getStore().loadEvents(Long.MAX_VALUE);
        // The last row returned is taken as the newest. It must hold both the view's tag and the
        // page parameter set above.
        String last = new String(rows.get(rows.size() - 1));
        assertTrue(last, last.contains("ac_label=like`") && last.contains("ac_sub_ct=home`"));
    }
}
