// Stands for the page framework's page stack (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment;

import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

/**
 * The pages of one activity, bottom first, each added to the activity's page container through its
 * FragmentManager. Only the top page is uncovered. Animations are not played.
 */
public class FragmentStack {

    /**
     * Where a page slides in from.
     */
    public enum Animation {
        FROM_LEFT
    }

    private final EasyFragmentActivity activity;
    private final ArrayList<EasyFragment> fragments = new ArrayList<>();

    FragmentStack(EasyFragmentActivity activity) {
        this.activity = activity;
    }

    public int size() {
        return fragments.size();
    }

    public int getFragmentCount() {
        return size();
    }

    public int getTopIndex() {
        return fragments.size() - 1;
    }

    /**
     * @return the page at index, or null when there is none there
     */
    public EasyFragment getFragmentAt(int index) {
        return index >= 0 && index < fragments.size() ? fragments.get(index) : null;
    }

    public EasyFragment getTopFragment() {
        return getFragmentAt(getTopIndex());
    }

    /**
     * Removing the top page is hiding it; a page under it is removed without uncovering anything.
     */
    public void removeAt(int index) {
        EasyFragment fragment = getFragmentAt(index);
        if (fragment != null) {
            remove(fragment, false);
        }
    }

    /**
     * Hides the top {@code count} pages at once; the page left on top is uncovered once.
     */
    public void pop(int count, boolean animated, Animation animation) {
        if (count <= 0 || fragments.isEmpty()) {
            return;
        }
        int newSize = Math.max(0, fragments.size() - count);
        EasyFragment newTop = getFragmentAt(newSize - 1);
        if (newTop != null) {
            newTop.onUncover();
        }
        while (fragments.size() > newSize) {
            detach(fragments.remove(fragments.size() - 1));
        }
        if (newTop != null) {
            newTop.onUncovered();
        }
        finishIfEmpty();
    }

    void push(EasyFragment fragment, boolean animated) {
        if (fragments.contains(fragment)) {
            return;
        }
        EasyFragment below = getTopFragment();
        fragments.add(fragment);
        fragment.onPushed(activity, below);
        activity.getSupportFragmentManager().beginTransaction()
                .add(EasyFragmentActivity.CONTAINER_ID, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * A page held by another page (a pager's page) hides the page that holds it.
     */
    void remove(EasyFragment fragment, boolean animated) {
        int index = fragments.indexOf(fragment);
        if (index < 0) {
            if (fragment.getParentFragment() instanceof EasyFragment) {
                remove((EasyFragment) fragment.getParentFragment(), animated);
            }
            return;
        }
        boolean wasTop = index == getTopIndex();
        fragments.remove(index);
        EasyFragment newTop = wasTop ? getTopFragment() : null;
        if (newTop != null) {
            newTop.onUncover();
        }
        detach(fragment);
        if (newTop != null) {
            newTop.onUncovered();
        }
        finishIfEmpty();
    }

    private void detach(EasyFragment fragment) {
        fragment.onHidden();
        fragment.onRemoved();
        FragmentManager fm = activity.getSupportFragmentManager();
        if (!fm.isDestroyed()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private void finishIfEmpty() {
        if (fragments.isEmpty() && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
