/*
 * Puts a progress overlay on top of an activity's whole window by adding it to the window's decor
 * view. show() first fades out and removes any overlay already on that window. It then stores the
 * activity in a static weak reference and builds a fresh view. attachView() later adds that view
 * on the UI thread, and setMessage can be chained before or after attaching. The activity
 * reference is static and shared by every instance, so each show() call changes the window that
 * earlier instances attach to.
 */
package com.welvitix.android.module.ve.widget.alert;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class ProcessingAlert
{
    /**
     * Shared by all instances and held weakly so the activity can still be collected;
     * getDecorView2 yields null once it is cleared.
     */
    private static WeakReference<Activity> activityRef;
    VideoReleaseProcessView processView;

    public static ProcessingAlert show(@NonNull Activity activity)
    {
        if (activity == null)
        {
            throw new IllegalArgumentException("Activity cannot be null!");
        } else
        {
            ProcessingAlert processingAlert = new ProcessingAlert();
            // Clearing earlier overlays before storing the new activity keeps overlays from
            // stacking on the same window.
            dismissExisting(activity);
            processingAlert.setActivity(activity);
            VideoReleaseProcessView alertView = new VideoReleaseProcessView(activity);
            processingAlert.setView(alertView);
            return processingAlert;
        }
    }

    public static void dismissExisting(@NonNull Activity activity)
    {
        if (activity != null)
        {
            try
            {
                ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();

                // Only direct children of the decor view are checked, and only those still
                // attached to a window (non-null token) are faded out.
                for (int i = 0; i < group.getChildCount(); ++i)
                {
                    VideoReleaseProcessView view = null;

                    if (group.getChildAt(i) instanceof VideoReleaseProcessView)
                    {
                        view = (VideoReleaseProcessView) group.getChildAt(i);
                    }

                    if (view != null && view.getWindowToken() != null)
                    {
                        // The view is removed only in the end action, after its alpha reaches
                        // zero, so it disappears smoothly instead of vanishing.
                        ViewCompat.animate(view).alpha(0.0F).withEndAction(createRemoveTask(view));
                    }
                }
            } catch (Exception e)
            {
                Log.e(ProcessingAlert.class.getClass().getSimpleName(), Log.getStackTraceString(e));
            }

        }
    }

    @NonNull
    private static Runnable createRemoveTask(final VideoReleaseProcessView view)
    {
        return new Runnable()
        {
            public void run()
            {
                try
                {
                    ((ViewGroup) view.getParent()).removeView(view);
                } catch (Exception e)
                {
                    Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
                }

            }
        };
    }

    public VideoReleaseProcessView attachView()
    {
        // The add is posted through runOnUiThread, so the view may not be attached yet when this
        // returns.
        if (this.getActivityRef() != null)
        {
            this.getActivityRef().get().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ViewGroup group = getDecorView2();
                    // The parent check makes repeated attachView calls add the view only once.
                    if (group != null && getView().getParent() == null)
                    {
                        group.addView(getView());
                    }
                }
            });
        }

        return this.getView();
    }

    public ProcessingAlert setMessage(String title) {
        // Does nothing and still returns this when no view has been set.
        if(this.getView() != null) {
            this.getView().setMessage(title);
        }
        return this;
    }

    private VideoReleaseProcessView getView() {
        return this.processView;
    }

    private void setView(VideoReleaseProcessView view) {
        this.processView = view;
    }

    @Nullable
    private WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    @Nullable
    private ViewGroup getDecorView2() {
        // Null when no activity was stored or the stored one has been collected.
        return null == this.getActivityRef() || null == this.getActivityRef().get() ? null : (ViewGroup) this.getActivityRef().get().getWindow().getDecorView();
    }

    private void setActivity(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

}
