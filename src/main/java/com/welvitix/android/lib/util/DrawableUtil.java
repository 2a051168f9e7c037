/*
 * Builds anti-aliased rounded-rectangle ShapeDrawables and sets a View background across API
 * levels. createRoundRect uses one radius for every corner and pads only left and right. The other
 * two builders take per-corner radii and explicit padding, and the private at helpers fill any
 * missing array entry with 0. Only createStyledRoundRect lets the caller pick the paint style; the
 * rest always fill.
 */
package com.welvitix.android.lib.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.view.View;

public class DrawableUtil {

    /**
     * RoundRectShape takes eight values, an x and a y radius for each of the four corners, so the
     * single radius fills all eight slots.
     */
    public static Drawable createRoundRect(@ColorInt int color, @NonNull float radius) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        shapeDrawable.setShape(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        // Horizontal padding equals the radius cut to an int, e.g. radius 8.7 gives 8 px left and
        // right and none top or bottom, so content stays clear of the curved ends.
        shapeDrawable.setPadding((int) radius, 0, (int) radius, 0);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public static Drawable createRoundRectWithPadding(@ColorInt int color, @Size(4) float[] radius,
                                                      @Size(4) int[] padding) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        // Each radius entry is doubled into an x/y pair, so radius[0..3] set the top-left,
        // top-right, bottom-right and bottom-left corners in turn; {12, 12} rounds only the top
        // two corners.
        float[] radii = new float[]{at(radius, 0), at(radius, 0), at(radius, 1), at(radius, 1), at(radius, 2),
                at(radius, 2), at(radius, 3), at(radius, 3)};
        shapeDrawable.setShape(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        // Padding entries are left, top, right and bottom in that order, and a short array leaves
        // the rest at 0.
        shapeDrawable.setPadding(at(padding, 0), at(padding, 1), at(padding, 2), at(padding, 3));
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
        return shapeDrawable;
    }

    public static Drawable createStyledRoundRect(@ColorInt int color, @Size(4) float[] radius,
                                                 @Size(4) int[] padding, Paint.Style style) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        float[] radii = new float[]{at(radius, 0), at(radius, 0), at(radius, 1), at(radius, 1), at(radius, 2),
                at(radius, 2), at(radius, 3), at(radius, 3)};
        shapeDrawable.setShape(new RoundRectShape(radii, null, null));
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setAntiAlias(true);
        shapeDrawable.setPadding(at(padding, 0), at(padding, 1), at(padding, 2), at(padding, 3));
        // A STROKE style draws only the rounded outline, while FILL paints the whole shape as the
        // other builders do.
        shapeDrawable.getPaint().setStyle(style);
        return shapeDrawable;
    }

    /**
     * A corner radius or padding the caller left out counts as 0.
     */
    private static float at(float[] values, int index) {
        return index < values.length ? values[index] : 0;
    }

    private static int at(int[] values, int index) {
        return index < values.length ? values[index] : 0;
    }

    public static void setBackgroundCompat(View v, Drawable background) {
        if (v != null) {
            // setBackground exists only from API 16, so older releases fall back to
            // setBackgroundDrawable; a null view is ignored.
            if (Build.VERSION.SDK_INT < 16) {
                v.setBackgroundDrawable(background);
            } else {
                v.setBackground(background);
            }
        }
    }
}
