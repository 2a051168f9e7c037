/*
 * Adds no behavior to ViewPager; both constructors only pass their arguments through.
 */
package com.welvitix.android.lib.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager the app's own pagers extend.
 */
public class ExtensionViewPager extends ViewPager {

    public ExtensionViewPager(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the pager is inflated from XML.
     */
    public ExtensionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
