/*
 * Vertical-style transformer that also fades pages by distance, and shrinks pages at positions
 * between -1 and 0 to no less than 90 percent.
 */
package com.welvitix.android.lib.widget.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutTransformer implements ViewPager.PageTransformer {
    public void transformPage(View view, float position) {
        final float MIN_SCALE = 0.9f;
        float alpha = 0;
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Alpha falls linearly with distance: position 0.5 or -0.5 gives 0.5, while position -1 or
        // below, or above 1, leaves it at 0.
        if (0 <= position && position <= 1) {
            alpha = 1 - position;
        } else if (-1 < position && position < 0) {  // (-1,0)

            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // At position -0.05, scaleFactor is max(0.9, 0.95) = 0.95, and vertMargin is 2.5
            // percent of the page height.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            alpha = position + 1;
        }

        view.setAlpha(alpha);
        // These last translations set the page's final place, mapping position to a vertical
        // offset the same way the default transformer does.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
    }
}
