/*
 * Draws one drawable inside a rectangle of its own view, either stretched to fill the rectangle or
 * centre-cropped into it, and can animate that rectangle. setDisplayRect and the animator's
 * updates change the rectangle that onDraw reads. setDrawable caches the drawable's intrinsic size
 * for the crop maths. A null drawable, whether set directly or found on an animation frame,
 * cancels the animation.
 */
package com.welvitix.android.common.ui;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 在指定显示区域内绘制 Drawable 的视图，支持显示区域动画
 */

public class WaistcoatImageView extends View {
    private Drawable drawable;
    private Rect displayRect = new Rect();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private int intrinsicWidth;
    private int intrinsicHeight;
    ValueAnimator animator;

    public WaistcoatImageView(Context context) {
        super(context);
    }

    public void setDrawable(Drawable drawable) {
        if (drawable != null) {
            intrinsicWidth = drawable.getIntrinsicWidth();
            intrinsicHeight = drawable.getIntrinsicHeight();
            setClickable(true);
        } else {
            cancelAnimation();
        }
        this.drawable = drawable;
        // Only the display rectangle is invalidated, not the whole view.
        invalidate(displayRect);
    }

    private void cancelAnimation() {
        if (animator != null) {
            if (animator.isRunning() || animator.isStarted()) {
                animator.cancel();
            }
            animator = null;
        }
    }

    public void setDisplayRect(Rect displayRect) {
        // The given Rect is kept, not copied, so later animation updates write into the caller's
        // object.
        this.displayRect = displayRect;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Any earlier animation is cancelled first; the returned animator is not started, so the
     * caller must start it.
     */
    public ValueAnimator animateDisplayRect(Rect start, Rect end, long durationMillis) {
        cancelAnimation();
        animator = ValueAnimator.ofObject(new TypeEvaluator<Rect>() {
            // One Rect is reused for every frame, so the update listener copies its values into
            // displayRect instead of keeping the object.
            Rect result = new Rect();

            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                result.left = lerp(startValue.left, endValue.left, fraction);
                result.right = lerp(startValue.right, endValue.right, fraction);
                result.top = lerp(startValue.top, endValue.top, fraction);
                result.bottom = lerp(startValue.bottom, endValue.bottom, fraction);
                return result;
            }

            private int lerp(int start, int end, float fraction) {
                // Truncates toward zero: from 0 to 100 at fraction 0.255 this gives 25.
                return (int) (start + (end - start) * fraction);
            }

        }, start, end);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            Rect rect = (Rect) animation.getAnimatedValue();
            displayRect.set(rect);
            if (drawable != null) {
                invalidate(rect);
            } else {
                cancelAnimation();
            }
        });
        return animator;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            if (scaleType == ImageView.ScaleType.CENTER_CROP && intrinsicWidth > 0 && intrinsicHeight > 0) {
                float r;
                float left = 0;
                float top = 0;
                int dw = displayRect.width(), dh = displayRect.height();
                // Compares aspect ratios by cross-multiplying. For a 200x100 drawable in a 100x100
                // rectangle, 20000 > 10000, so r = 1 and left = -50: the drawable is drawn 200
                // wide starting 50 px left of the rectangle, and the clip trims both sides.
                if (intrinsicWidth * dh > intrinsicHeight * dw) {
                    r = (float) dh / intrinsicHeight;
                    left = (dw - intrinsicWidth * r) * 0.5f;
                } else {
                    r = (float) dw / intrinsicWidth;
                    top = (dh - intrinsicHeight * r) * 0.5f;
                }
                // save and restoreToCount limit the clip to this one drawing.
                int save = canvas.save();
                drawable.setBounds((int) (displayRect.left + left), (int) (displayRect.top + top),
                        (int) (left + (displayRect.left + intrinsicWidth * r)), (int) (top + (intrinsicHeight * r
                        + displayRect.top)));
                canvas.clipRect(displayRect);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                drawable.setBounds(displayRect);
                drawable.draw(canvas);
            }
        }
    }

}
