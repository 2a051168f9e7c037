/*
 * Checks the fragment stack of BaseActivity. A page is shown over another and then removed by
 * back, and the test checks the order of lifecycle callbacks that both pages and an attached
 * lifecycle object receive. It also checks view binding by annotation, and that back on the last
 * page finishes the activity. Every callback appends to the static calls list, and the test
 * compares that whole list against the expected order.
 */
package com.welvitix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.welvitix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.LifecycleAwareObject;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Static so the nested Page class and the anonymous object can reach it without a reference to
     * the test. The expected list assumes it starts empty.
     */
    static final List<String> calls = new ArrayList<>();

    /**
     * The layout goes into the given container. title must be bound from it, while absent is
     * optional and stays null when the layout lacks that id.
     */
    @FragmentLayout(layout = R.layout.header_bar_layout, container = R.id.easyfragment_contrib_layout_content_container)
    public static class Page extends EasyFragment {
        @BindViewId(R.id.tv_title)
        TextView title;
        @BindViewId(value = R.id.base_state_text, optional = true)
        TextView absent;

        /**
         * Pages tell themselves apart by the name argument that page() puts in their arguments.
         */
        private String name() {
            return getArguments().getString("name");
        }

        /**
         * onShow records without calling super. The other hooks call super before recording.
         */
        @Override public void onShow() { calls.add(name() + ".onShow"); }
        @Override public void onShown() { super.onShown(); calls.add(name() + ".onShown"); }
        @Override public void onCover() { super.onCover(); calls.add(name() + ".onCover"); }
        @Override public void onCovered() { super.onCovered(); calls.add(name() + ".onCovered"); }
        @Override public void onUncover() { super.onUncover(); calls.add(name() + ".onUncover"); }
        @Override public void onUncovered() { super.onUncovered(); calls.add(name() + ".onUncovered"); }
        @Override public void onHidden() { super.onHidden(); calls.add(name() + ".onHidden"); }
    }

    private static Page page(String name) {
        Page page = new Page();
        page.getArguments(true).putString("name", name);
        return page;
    }

    @Test
    public void aPageShowsOverAnotherAndBackHidesItWithTheCallbacksInOrder() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class);
        // The theme is set on the activity before setup, so it is already in place when views are
        // inflated.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        BaseActivity activity = controller.setup().get();
        Page bottom = page("bottom");
        // Attached to the bottom page only. In the expected list its entry comes just before
        // bottom's own each time, which matches Page calling super before recording.
        bottom.addLifecycleAwareObject(new LifecycleAwareObject() {
            @Override public void onShown() { calls.add("object.onShown"); }
            @Override public void onHidden() { calls.add("object.onHidden"); }
            @Override public void onCover() { calls.add("object.onCover"); }
            @Override public void onCovered() { calls.add("object.onCovered"); }
            @Override public void onUncover() { calls.add("object.onUncover"); }
            @Override public void onUncovered() { calls.add("object.onUncovered"); }
        });
        bottom.show(activity, false);
        Page top = page("top");
        top.show(activity, true);
        // Runs queued main-looper work so both shows have completed before the stack is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(top, activity.getFragmentStack().getTopFragment());
        assertNotNull(top.getView().findViewById(R.id.easyfragment_contrib_layout_content_container));
        assertSame(top.getView().findViewById(R.id.tv_title), top.title);
        assertNull(top.absent);
        // Only checks that a status bar height is reported, zero included.
        assertTrue(activity.getTintManager().getConfig().getStatusBarHeight() >= 0);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Showing top yields top.onShow, bottom's cover, top.onShown, then bottom's covered. Back
        // yields bottom's uncover, top.onHidden, then bottom's uncovered. Hooks Page does not
        // override leave no entry.
        assertEquals(Arrays.asList(
                "bottom.onShow", "object.onShown", "bottom.onShown",
                "top.onShow", "object.onCover", "bottom.onCover", "top.onShown", "object.onCovered", "bottom.onCovered",
                "object.onUncover", "bottom.onUncover", "top.onHidden", "object.onUncovered", "bottom.onUncovered"), calls);
        // The removed page has no view left, and only bottom remains on the stack.
        assertNull(top.getView());
        assertEquals(1, activity.getFragmentStack().size());

        // With one page left, back finishes the activity instead of removing that page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
