/*
 * Keeps the thumbs as two fractions and maps them to values through the current range only when
 * the range is read, so changing the range moves the values but not the thumbs. Touches map an x
 * position to a fraction along the track between the thumb radii, move the nearer thumb and notify
 * the listener. Every change, whether from code or from a touch, goes through notifyChanged, which
 * redraws and reports the range in values.
 */
package com.welvitix.android.module.ve.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with a left and a right thumb over a range of values (seconds in the editor). Thumb
 * positions are kept as percents of the bar, 0 to 1, left never past right; the selected range is
 * the part of [min, max] between them.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 1f;
    /**
     * percent[0] is at most percent[1], and both stay within 0 to 1.
     */
    private final float[] percent = {0f, 1f};
    /**
     * -1 means no thumb is being dragged.
     */
    private int touchedThumb = -1;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        minValue = min;
        maxValue = max;
        // The thumbs keep their fractions, so [0.25, 0.5] over 0 to 20 reports 5 to 10.
        notifyChanged(false);
    }

    public void setCurrentPercent(float left, float right, boolean isFromUser) {
        // The order of the arguments does not matter and out-of-range values are clamped: (0.8,
        // 0.2) gives [0.2, 0.8], and 1.5 becomes 1.
        percent[0] = clamp(Math.min(left, right));
        percent[1] = clamp(Math.max(left, right));
        notifyChanged(isFromUser);
    }

    public float[] getSbCurrPercent() {
        // Returns a copy, so callers cannot change the thumbs through it.
        return new float[]{percent[0], percent[1]};
    }

    public float[] getCurrentRange() {
        float span = maxValue - minValue;
        // With the range 10 to 30 and thumbs at [0.25, 0.75], this gives [15, 25].
        return new float[]{minValue + span * percent[0], minValue + span * percent[1]};
    }

    private void notifyChanged(boolean isFromUser) {
        invalidate();
        if (listener != null) {
            float[] range = getCurrentRange();
            listener.onRangeChanged(this, range[0], range[1], isFromUser);
        }
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private float thumbRadius() {
        // Half the height, so each thumb circle fills the view's height.
        return getHeight() / 2f;
    }

    private float toPercent(float x) {
        // The track leaves one radius free at each end so the thumbs stay inside the view: with
        // width 220 and height 20, x of 10 maps to 0, x of 110 to 0.5 and x of 210 to 1.
        float width = getWidth() - 2 * thumbRadius();
        // Before the view is laid out wide enough, every touch maps to 0.
        return width > 0 ? clamp((x - thumbRadius()) / width) : 0f;
    }

    private float toX(float p) {
        return thumbRadius() + p * (getWidth() - 2 * thumbRadius());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float p = toPercent(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is picked, and a tie goes to the left thumb.
                touchedThumb = Math.abs(p - percent[0]) <= Math.abs(p - percent[1]) ? 0 : 1;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (touchedThumb == 0) {
                    // Each thumb is held at the other one, so they can meet but never cross.
                    percent[0] = Math.min(p, percent[1]);
                } else if (touchedThumb == 1) {
                    percent[1] = Math.max(p, percent[0]);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The last position is still applied and reported before the drag ends.
                    touchedThumb = -1;
                }
                notifyChanged(true);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the thumbs where the last move left them and reports
                // nothing more.
                touchedThumb = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float left = toX(percent[0]);
        float right = toX(percent[1]);
        // The track is drawn a sixth of the view's height thick.
        paint.setStrokeWidth(getHeight() / 6f);
        paint.setColor(Color.GRAY);
        // Draws the gray full track, then the yellow selected part, then the white thumbs, so the
        // thumbs end up on top.
        canvas.drawLine(thumbRadius(), centerY, getWidth() - thumbRadius(), centerY, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawLine(left, centerY, right, centerY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, centerY, thumbRadius(), paint);
        canvas.drawCircle(right, centerY, thumbRadius(), paint);
    }
}
