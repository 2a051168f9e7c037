/*
 * Page transformer that cancels ViewPager's sideways slide and moves pages along the vertical axis
 * instead.
 */
package com.welvitix.android.lib.widget.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {
    public DefaultTransformer() {
    }

    public void transformPage(View view, float position) {
        float alpha = 0.0f;
        if (0.0f <= position && position <= 1.0f) {
            alpha = 1 - position;
        } else if (-1.0f < position && position < 0.0f) {
            alpha = position + 1;
        }

        // At position 1, X becomes minus the width and Y plus the height, so the page sits one
        // full height below, aligned horizontally.
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(view.getHeight() * position);
    }
}
