/*
 * Reports itself focused at all times, so the TextView marquee keeps running without holding real
 * focus.
 */
package com.welvitix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 跑马灯效果
 */
public class MarqueeTextView extends FontTextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
