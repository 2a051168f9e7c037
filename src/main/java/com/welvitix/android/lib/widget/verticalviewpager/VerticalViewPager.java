/*
 * Subclass of ExtensionViewPager that only exposes the context-and-attributes constructor used by
 * XML inflation and adds no behavior of its own.
 */
package com.welvitix.android.lib.widget.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitix.android.lib.widget.viewpager.ExtensionViewPager;

/**
 * 竖直方向的 ViewPager
 */
public class VerticalViewPager extends ExtensionViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
