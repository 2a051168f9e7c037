/*
 * Coordinates page-level statistics as a lazily created singleton. init stores the Application in
 * StatConfig, registers a lifecycle listener and obtains the ServiceManager. The listener wraps
 * each resumed activity's content in a StatFrameLayout and removes that wrapper when the activity
 * is destroyed. The same instance holds the page params map that PageNames and StatTags read, and
 * it supplies the event handler.
 */
package com.welvitix.android.lib.stat.page;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvitix.android.lib.core.ServiceManager;
import com.welvitix.android.lib.stat.internal.config.StatConfig;
import com.welvitix.android.lib.stat.internal.ui.StatFrameLayout;
import com.welvitix.android.lib.stat.internal.click.ClickEventCommitter;

import java.util.HashMap;

public class StatManager {

    private StatCallback handler;
    /**
     * Kept so that unregister can remove the same listener object; it stays null until init runs,
     * so unregister does nothing before then.
     */
    private ActivityLifecycleListener lifecycleCallbacks;
    private HashMap<String, String> params = new HashMap();

    private static StatManager instance;

    public static StatManager getInstance() {
        if (instance == null) {
            synchronized (StatManager.class) {
                if (instance == null) {
                    instance = new StatManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        StatConfig.application = application;
        lifecycleCallbacks = new ActivityLifecycleListener();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // This only obtains the ServiceManager singleton; stop() later calls stop on that same
        // singleton.
        ServiceManager.getInstance();
    }

    public void stop() {
        ServiceManager.getInstance().stop();
    }

    public void unregister(Application application) {
        if (lifecycleCallbacks != null) {
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // This runs on every resume, so it relies on the StatFrameLayout check in
            // wrapActivityContent to avoid nesting wrappers.
            wrapActivityContent(activity);

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            unwrapActivityContent(activity);

        }
    }

    /**
     * Moves every existing content view into a new StatFrameLayout and puts that layout back under
     * android.R.id.content. An activity whose first content child is already a StatFrameLayout, or
     * which has no content children, is left as it is.
     */
    public void wrapActivityContent(Activity activity) {
        try {
            if (activity != null) {
                ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                if (contentView != null && contentView.getChildCount() > 0 && !(contentView.getChildAt(
                    0) instanceof StatFrameLayout)) {
                    StatFrameLayout frameLayout = new StatFrameLayout(activity);

                    // Each child is removed before it is added to the frame, because a view that
                    // still has a parent cannot be added elsewhere. Each child keeps its own
                    // layout params.
                    while (contentView.getChildCount() > 0) {
                        View child = contentView.getChildAt(0);
                        contentView.removeViewAt(0);
                        frameLayout.addView(child, child.getLayoutParams());
                    }

                    // -1 is MATCH_PARENT, so the wrapper fills the content area in both
                    // directions.
                    contentView.addView(frameLayout, new ViewGroup.LayoutParams(-1, -1));
                }
            }


        } catch (Exception e) {
            // Any failure is printed and swallowed, so the activity keeps whatever layout it has
            // at that point.
            e.printStackTrace();
        }
    }

    private void unwrapActivityContent(Activity activity) {
        try {
            if (activity != null) {
                ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                // This removes the wrapper together with the views inside it, and they are not
                // moved back. An empty content view gives a null child, which fails the instanceof
                // test.
                if (contentView != null && contentView.getChildAt(0) instanceof StatFrameLayout) {
                    contentView.removeViewAt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Entries are copied into the existing map rather than replacing it, so a map already obtained
     * from getParams sees the new values.
     */
    public void setParams(HashMap<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    /**
     * Returns the live map, not a copy; StatTags.setPageName stores a copy of it as a view tag.
     */
    public HashMap<String, String> getParams() {
        return this.params;
    }

    public StatCallback getHandler() {

        // The handler is created on first request and reused after that.
        if (handler == null) {
            handler = new ClickEventCommitter();
        }

        return handler;
    }

}
