/*
 * Animates a view's translation and scale, and its alpha when fading is on, between a point and
 * the view's laid-out place. The Builder collects the view, point, timing and end action. start
 * snaps the view onto the point at zero scale and animates it home. dismiss animates it back onto
 * the point and then runs the end action. Both methods drive the same ViewPropertyAnimator of the
 * view, so each cancels what the other left running.
 */
package com.welvitix.android.common.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Floats a view out of a point into its place, and back into the point on dismiss, after which
 * the end action runs. The point is in the coordinates of the view's parent.
 */
public class FloatAnimator {

    private final View view;
    private final Point startPoint;
    private final boolean fade;
    private final long duration;
    private final long delay;
    private final Runnable endAction;
    /**
     * Set by the first dismiss and never cleared, so an instance dismisses at most once.
     */
    private boolean dismissing;

    private FloatAnimator(Builder builder) {
        view = builder.view;
        startPoint = builder.startPoint;
        fade = builder.defaults;
        duration = builder.duration;
        delay = builder.delay;
        endAction = builder.endAction;
    }

    public void start() {
        moveToStartPoint();
        view.animate().cancel();
        // Clearing the listener matters because the view's ViewPropertyAnimator keeps the one set
        // by an earlier dismiss, whose end action would otherwise run when this entrance ends.
        ViewPropertyAnimator animator = view.animate()
                .translationX(0f).translationY(0f)
                .scaleX(1f).scaleY(1f)
                .setStartDelay(delay)
                .setDuration(duration)
                .setListener(null);
        if (fade) {
            animator.alpha(1f);
        }
        animator.start();
    }

    /**
     * Runs once; a second call while the view floats back is ignored.
     */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        view.animate().cancel();
        // The start delay is reset to 0 because the view's animator still holds the delay set by
        // start.
        ViewPropertyAnimator animator = view.animate()
                .translationX(offsetX()).translationY(offsetY())
                .scaleX(0f).scaleY(0f)
                .setStartDelay(0)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (endAction != null) {
                            endAction.run();
                        }
                    }
                });
        if (fade) {
            animator.alpha(0f);
        }
        animator.start();
    }

    private void moveToStartPoint() {
        view.setTranslationX(offsetX());
        view.setTranslationY(offsetY());
        view.setScaleX(0f);
        view.setScaleY(0f);
        if (fade) {
            view.setAlpha(0f);
        }
    }

    /**
     * Gives the translation that puts the view's centre on the point, so the view must be laid
     * out. For example, point x 100, left 200 and width 50 give centre 225 and offset -125. With
     * no point the offset is 0 and the view grows from its own centre.
     */
    private float offsetX() {
        return startPoint == null ? 0f : startPoint.x - (view.getLeft() + view.getWidth() / 2f);
    }

    private float offsetY() {
        return startPoint == null ? 0f : startPoint.y - (view.getTop() + view.getHeight() / 2f);
    }

    public static class Builder {
        private final View view;
        private Point startPoint;
        private boolean defaults;
        /**
         * In milliseconds, as ViewPropertyAnimator takes it.
         */
        private long duration = 300;
        private long delay;
        private Runnable endAction;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
            return this;
        }

        /**
         * Fades the view in and out as well.
         */
        public Builder enableDefaults() {
            defaults = true;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setEndAction(Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        public FloatAnimator build() {
            return new FloatAnimator(this);
        }
    }
}
