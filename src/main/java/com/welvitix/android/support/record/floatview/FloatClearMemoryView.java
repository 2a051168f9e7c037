/*
 * Declares an empty RelativeLayout subtype whose one constructor is protected and takes no
 * arguments.
 */
package com.welvitix.android.support.record.floatview;

import android.widget.RelativeLayout;

/**
 * 清理内存弹窗
 */
public class FloatClearMemoryView extends RelativeLayout {

    protected FloatClearMemoryView() {
        super(null);
    }
}
