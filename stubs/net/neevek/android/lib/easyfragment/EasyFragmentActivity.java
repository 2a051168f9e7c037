// Stands for the page framework's EasyFragmentActivity (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/**
 * An activity showing a stack of pages. Back goes to the top page first; when the page does not
 * handle it, the page is hidden. The activity finishes once its last page is hidden.
 */
public class EasyFragmentActivity extends AppCompatActivity {

    private final FragmentStack fragmentStack = new FragmentStack(this);

    /**
     * The id of the one container the pages go into, the activity's content from its creation on.
     */
    static final int CONTAINER_ID = android.R.id.custom;

    public FragmentStack getFragmentStack() {
        return fragmentStack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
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
