/*
 * Base fragment for assist pages. Subclasses handle back presses and new intents, the listener
 * receives their events, and host is the activity tracking the current page. Each time the
 * visibility hint is set, the fragment finds its activity as an AssistPageHost and attaches
 * itself.
 */
package com.uc.share.platform.page;

import android.content.Intent;
import android.support.v4.app.Fragment;

public abstract class PlatformAssistFragment extends Fragment {

    protected AssistPageListener listener;

    protected AssistPageHost host;

    public final void setListener(AssistPageListener listener) {
        this.listener = listener;
    }

    protected abstract boolean handleBackPressed();

    protected abstract void handleNewIntent(Intent intent);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before attachment getActivity is null and instanceof fails, so a host found earlier is
        // kept and attached again.
        if (getActivity() instanceof AssistPageHost) {
            host = (AssistPageHost) getActivity();
        }
        if (host != null) {
            host.attachPage(this);
        }
    }

    public interface AssistPageHost {
        void attachPage(PlatformAssistFragment assistPage);
    }
}
