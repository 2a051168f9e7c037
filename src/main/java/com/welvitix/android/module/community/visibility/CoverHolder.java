/*
 * Lifecycle hook that listens on the default EventBus for FlagHolder events between onCover and
 * onUncover, and shows or hides the wrapped view to match. onUncover makes an invisible view
 * visible again and then drops it.
 */
package com.welvitix.android.module.community.visibility;

import android.view.View;

import net.neevek.android.lib.easyfragment.LifecycleAwareObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.welvitix.android.module.community.event.FlagHolder;

public class CoverHolder implements LifecycleAwareObject {

    private View view;

    public CoverHolder(View view) {
        this.view = view;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {

    }

    @Override
    public void onCover() {
        // Registration happens on every onCover, so each one must be paired with onUncover;
        // EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCovered() {

    }

    @Override
    public void onUncover() {
        // The reference is dropped only when the view was hidden. A visible view stays attached
        // and can still be toggled after the next onCover.
        if (view != null && view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            view = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onUncovered() {

    }

    /**
     * Does nothing once onUncover() has cleared the view. The main-thread mode lets it change visibility
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowHide(FlagHolder holder) {
        if (view != null) {
            if (holder.getFlag()) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
