/*
 * A top-of-screen alert view that shows a title, a percentage text and a progress bar, then
 * dismisses itself. The slide-in animation attached in initViews gives haptic feedback and shows
 * the children when it starts. When it ends, it notifies the show listener and calls
 * startProgress. startProgress schedules hide() after duration and animates the bar over that same
 * duration. hide() plays the slide-out animation, whose end calls removeFromParent, which detaches
 * the view after 100 ms and then notifies the hide listener.
 */
package com.welvitix.android.module.ve.widget.alert;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;

public class VideoReleaseProcessView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener
{
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Runnable hideRunnable;
    /**
     * When true, startProgress schedules no automatic hide, so the view stays until hide() is
     * called.
     */
    private boolean keepVisible;
    private long duration;
    private boolean animateProgress;
    private boolean hapticEnabled;
    private TextView titleView;
    private TextView percentView;
    private ProgressBar progressBar;
    private OnShowListener showListener;
    private OnHideListener hideListener;

    public VideoReleaseProcessView(Context context)
    {
        super(context);
        // The default of 3000 ms serves both as the auto-hide delay and as the length of the
        // progress animation.
        this.duration = 3000L;
        this.animateProgress = true;
        this.hapticEnabled = true;
        this.initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_video_release_process_alert, this);
        this.titleView = (TextView) this.findViewById(R.id.tv_process_title);
        this.percentView = (TextView) this.findViewById(R.id.tv_process_percent);
        this.progressBar = (ProgressBar) this.findViewById(R.id.pb_release_video);
        this.slideInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.alerter_slide_in_from_top);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.alerter_slide_out_to_top);
        this.slideInAnimation.setAnimationListener(this);
        // Attaching the slide-in rather than starting it means it plays when the view is first
        // drawn after being attached, and its callbacks drive the rest of the show sequence.
        this.setAnimation(this.slideInAnimation);
    }

    public VideoReleaseProcessView setMessage(String title)
    {
        this.titleView.setText(title);
        return this;
    }

    public void setOnShowListener(@NonNull OnShowListener showListener)
    {
        this.showListener = showListener;
    }

    public void setOnHideListener(@NonNull OnHideListener hideListener)
    {
        this.hideListener = hideListener;
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Dropping the listener stops slide-in callbacks, and with them the auto-hide and progress
        // start, from running after the view leaves the window.
        this.slideInAnimation.setAnimationListener(null);
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // performClick runs for every touch event passed here, including down and move events,
        // before the default touch handling.
        this.performClick();
        return super.onTouchEvent(event);
    }

    public void onClick(View v)
    {
        this.hide();
    }

    // External click listeners are ignored.
    public void setOnClickListener(OnClickListener l)
    {
    }

    /**
     * Children are updated too, so the title, percent text and bar follow this view's visibility.
     */
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);

        for (int i = 0; i < this.getChildCount(); ++i)
        {
            View child = this.getChildAt(i);
            child.setVisibility(visibility);
        }

    }

    public void onAnimationStart(Animation animation)
    {
        if (!this.isInEditMode())
        {
            if (this.hapticEnabled)
            {
                this.performHapticFeedback(1);
            }

            // Goes through the overriding setVisibility, so every child gets the same value.
            this.setVisibility(0);
        }

    }

    public void onAnimationEnd(Animation animation)
    {
        if (this.showListener != null)
        {
            this.showListener.onShow();
        }

        // Progress and auto-hide begin only once the slide-in has fully finished.
        this.startProgress();
    }

    @TargetApi(11)
    private void startProgress()
    {
        if (!this.keepVisible)
        {
            this.hideRunnable = new Runnable()
            {
                public void run()
                {
                    VideoReleaseProcessView.this.hide();
                }
            };
            // The delay is read when this runs, so setDuration must be called before the slide-in
            // ends to change it.
            this.postDelayed(this.hideRunnable, this.duration);
        }

        if (this.animateProgress && Build.VERSION.SDK_INT >= 11)
        {
            this.progressBar.setVisibility(0);
            // The bar and the percent text run from 0 to 5. With the default 3000 ms, at 1500 ms
            // the accelerate-decelerate fraction is 0.5, giving 2.5, and the int value shown is 2.
            ValueAnimator animator = ValueAnimator.ofInt(0, 5);
            animator.setDuration(this.duration);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                progressBar.setProgress((int)animation.getAnimatedValue());
                percentView.setText(String.format("%d", animation.getAnimatedValue()));
            });
            animator.start();
        }

    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void hide() {
        try {
            // The listener is replaced on each call, so only the latest hide() triggers removal
            // when the slide-out ends.
            this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    VideoReleaseProcessView.this.removeFromParent();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(this.slideOutAnimation);
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
        }

    }

    private void removeFromParent() {
        // Removal is posted 100 ms after the slide-out ends. If the view has no parent by then, it
        // only logs an error.
        this.postDelayed(new Runnable() {
            public void run() {
                try {
                    if(null == VideoReleaseProcessView.this.getParent()) {
                        Log.e(this.getClass().getSimpleName(), "getParent() returning Null");
                    } else

                    try {
                        ((ViewGroup)VideoReleaseProcessView.this.getParent()).removeView(VideoReleaseProcessView.this);
                        // The hide listener is notified only after a successful removal, never
                        // when the parent was already gone or removal threw.
                        if(null != VideoReleaseProcessView.this.hideListener) {
                            VideoReleaseProcessView.this.hideListener.onHide();
                        }
                    } catch (Exception e) {
                        Log.e(this.getClass().getSimpleName(), "Cannot remove from parent layout");
                    }
                } catch (Exception e) {
                    Log.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
                }

            }
        }, 100L);
    }

    public void setTitle(@StringRes int titleResId) {
        // Resolves the string resource with this view's context and reuses setMessage.
        this.setMessage(this.getContext().getString(titleResId));
    }

    public long getDuration() {
        return this.duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
