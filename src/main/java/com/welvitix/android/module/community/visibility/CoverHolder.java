package com.welvitix.android.module.community.visibility;

import android.view.View;

import net.neevek.android.lib.easyfragment.b_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.welvitix.android.module.community.event.FlagHolder;

public class CoverHolder implements b_2 {

    private View view;

    public CoverHolder(View view) {
        this.view = view;
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void d() {
        EventBus.a().a(this);
    }

    @Override
    public void e() {

    }

    @Override
    public void f() {
        // Only an INVISIBLE view is restored to VISIBLE and released. In that case later events
        // are ignored.
        if (view != null && view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            view = null;
        }
        EventBus.a().b(this);
    }

    @Override
    public void g() {

    }

    /**
     * Does nothing once f() has cleared the view. The main-thread mode lets it change visibility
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
