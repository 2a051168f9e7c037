package com.welvitix.android.lib.widget.verticalviewpager;

import com.welvitix.android.lib.widget.viewpager.ExtensionViewPager;

/**
 * 竖直方向的 ViewPager
 */
public class VerticalViewPager extends ExtensionViewPager {
}
