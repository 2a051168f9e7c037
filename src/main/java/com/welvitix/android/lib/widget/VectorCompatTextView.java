/*
 * A text view whose compound drawables come from its own styleable attributes and are tinted
 * either with the current text color or with a fixed tint color. The constructor reads the
 * attributes once, wraps and mutates each drawable and sets them. Later setTextColor and
 * setDrawableCompatColor calls retint the drawables already on the view through applyTint. Tinting
 * with the text color takes precedence, and a tint color of Color.TRANSPARENT means no tint.
 */
package com.welvitix.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.welvitix.R;

public class VectorCompatTextView extends AppCompatTextView {

    /**
     * When true, the drawables follow the text color and tintColor is ignored.
     */
    private boolean tintWithTextColor;
    private int tintColor;

    public VectorCompatTextView(Context context) {
        this(context, null);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VectorCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Without attrs nothing is read; both tint fields keep their defaults of false and 0, and
        // no compound drawables are set here.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VectorCompatTextView);
            Drawable leftId = null;
            Drawable topId = null;
            Drawable rightId = null;
            Drawable bottomId = null;
            // The styleable is read by raw index: 2 left, 4 top, 3 right, 0 bottom, 1 tint color
            // and 5 the text-color flag. From Lollipop on the drawables come from the TypedArray
            // directly; before it, resource ids are resolved through ContextCompat.getDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                leftId = a.getDrawable(2);
                topId = a.getDrawable(4);
                rightId = a.getDrawable(3);
                bottomId = a.getDrawable(0);
            } else {
                // -1 stands for an unset attribute, so that side stays null.
                int leftResId = a.getResourceId(2, -1);
                int topResId = a.getResourceId(4, -1);
                int rightResId = a.getResourceId(3, -1);
                int bottomResId = a.getResourceId(0, -1);
                if (leftResId != -1) {
                    leftId = ContextCompat.getDrawable(context, leftResId);
                }
                if (topResId != -1) {
                    topId = ContextCompat.getDrawable(context, topResId);
                }
                if (rightResId != -1) {
                    rightId = ContextCompat.getDrawable(context, rightResId);
                }
                if (bottomResId != -1) {
                    bottomId = ContextCompat.getDrawable(context, bottomResId);
                }
            }
            tintWithTextColor = a.getBoolean(5, false);
            tintColor = a.getColor(1, Color.TRANSPARENT);
            if (leftId != null) {
                // wrap lets DrawableCompat tint on every API level. mutate gives this view its own
                // drawable state, so the tint does not spread to other users of the same resource.
                leftId = DrawableCompat.wrap(leftId).mutate();
                if (tintWithTextColor) {
                    DrawableCompat.setTint(leftId, getCurrentTextColor());
                } else {
                    if (tintColor != Color.TRANSPARENT) {
                        DrawableCompat.setTint(leftId, tintColor);
                    }
                }
            }
            if (topId != null) {
                topId = DrawableCompat.wrap(topId).mutate();
                if (tintWithTextColor) {
                    DrawableCompat.setTint(topId, getCurrentTextColor());
                } else {
                    if (tintColor != Color.TRANSPARENT) {
                        DrawableCompat.setTint(topId, tintColor);
                    }
                }
            }
            if (rightId != null) {
                rightId = DrawableCompat.wrap(rightId).mutate();
                if (tintWithTextColor) {
                    DrawableCompat.setTint(rightId, getCurrentTextColor());
                } else {
                    if (tintColor != Color.TRANSPARENT) {
                        DrawableCompat.setTint(rightId, tintColor);
                    }
                }
            }
            if (bottomId != null) {
                bottomId = DrawableCompat.wrap(bottomId).mutate();
                if (tintWithTextColor) {
                    DrawableCompat.setTint(bottomId, getCurrentTextColor());
                } else {
                    if (tintColor != Color.TRANSPARENT) {
                        DrawableCompat.setTint(bottomId, tintColor);
                    }
                }
            }

            // Each drawable gets its own intrinsic size, and any side still null is left without a
            // drawable.
            setCompoundDrawablesWithIntrinsicBounds(leftId, topId, rightId, bottomId);
            a.recycle();
        }
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        super.setTextColor(color);
        // Retints after the color change so that drawables following the text color pick up the
        // new value.
        applyTint();
    }

    private void applyTint() {
        // getCompoundDrawables returns the sides in the order left, top, right, bottom.
        Drawable[] compound = getCompoundDrawables();
        Drawable left = compound[0];
        Drawable top = compound[1];
        Drawable right = compound[2];
        Drawable bottom = compound[3];
        if (left != null) {
            if (tintWithTextColor) {
                DrawableCompat.setTint(left, getCurrentTextColor());
            } else {
                if (tintColor != Color.TRANSPARENT) {
                    DrawableCompat.setTint(left, tintColor);
                }
            }
        }
        if (top != null) {
            if (tintWithTextColor) {
                DrawableCompat.setTint(top, getCurrentTextColor());
            } else {
                if (tintColor != Color.TRANSPARENT) {
                    DrawableCompat.setTint(top, tintColor);
                }
            }
        }
        if (right != null) {
            if (tintWithTextColor) {
                DrawableCompat.setTint(right, getCurrentTextColor());
            } else {
                if (tintColor != Color.TRANSPARENT) {
                    DrawableCompat.setTint(right, tintColor);
                }
            }
        }
        if (bottom != null) {
            if (tintWithTextColor) {
                DrawableCompat.setTint(bottom, getCurrentTextColor());
            } else {
                if (tintColor != Color.TRANSPARENT) {
                    DrawableCompat.setTint(bottom, tintColor);
                }
            }
        }

        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    /**
     * Only stores the flag; the drawables change on the next setTextColor or
     * setDrawableCompatColor call that reaches applyTint.
     */
    public void setTintDrawableInTextColor(boolean tintWithTextColor) {
        this.tintWithTextColor = tintWithTextColor;
    }

    public int getDrawableCompatColor() {
        return tintColor;
    }

    /**
     * A repeated color is ignored. Passing Color.TRANSPARENT makes applyTint skip setTint, which
     * leaves any tint already on the drawables in place.
     */
    public void setDrawableCompatColor(@ColorInt int color) {
        if (tintColor != color) {
            tintColor = color;
            applyTint();
        }
    }
}
