package com.welvitix.android.common.ui;

/**
 * 跑马灯效果
 */
public class MarqueeTextView extends FontTextView {

    protected MarqueeTextView() {
        super(null);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
