/*
 * Cancels the sideways slide; only pages at negative positions move vertically, by height times
 * position, while the rest stay where they are.
 */
package com.welvitix.android.lib.widget.verticalviewpager.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public class StackTransformer implements ViewPager.PageTransformer {
    public void transformPage(View view, float position) {
        view.setTranslationX(view.getWidth() * -position);
        view.setTranslationY(position < 0 ? view.getHeight() * position : 0f);
    }
}
