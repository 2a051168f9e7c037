// Stands for the page framework's EasyFragmentActivity (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

import android.support.v7.app.AppCompatActivity;

/**
 * An activity showing a stack of pages. Back goes to the top page first; when the page does not
 * handle it, the page is hidden. The activity finishes once its last page is hidden.
 */
public class EasyFragmentActivity extends AppCompatActivity {

    private final FragmentStack fragmentStack = new FragmentStack(this);

    public FragmentStack getFragmentStack() {
        return fragmentStack;
    }

    @Override
    public void onBackPressed() {
        EasyFragment top = fragmentStack.getTopFragment();
        if (top == null) {
            super.onBackPressed();
        } else if (!top.onBackPressed()) {
            top.hide(true);
        }
    }
}
