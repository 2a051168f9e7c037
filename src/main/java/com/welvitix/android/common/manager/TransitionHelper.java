/*
 * Packs a view's screen rectangle and its current look into an AnimationInfo for the page it
 * opens. Both are taken at call time, so the view should be laid out by then.
 */
package com.welvitix.android.common.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.android.module.community.pojo.AnimationInfo;

/**
 * Captures where a view sits on screen and what it shows, so the page it opens can animate from
 * it.
 */
public class TransitionHelper {

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];
        // getLocationOnScreen gives the top-left corner. Example: a 50x40 view at (100, 200) gives
        // Rect(100, 200, 150, 240).
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * An image view gives its drawable; any other view a snapshot of itself (none when it has no
     * size yet).
     */
    public static AnimationInfo getAnimationInfo(View view) {
        Drawable drawable;
        if (view instanceof ImageView) {
            // The drawable may be null when the image view shows nothing.
            drawable = ((ImageView) view).getDrawable();
        } else if (view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap snapshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            // The view draws its current state into a new bitmap, which is not tied to later
            // changes of the view.
            view.draw(new Canvas(snapshot));
            drawable = new BitmapDrawable(view.getResources(), snapshot);
        } else {
            drawable = null;
        }
        return new AnimationInfo(getViewRect(view), drawable);
    }
}
