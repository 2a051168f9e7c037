/*
 * Property setter that writes the given value as a Toolbar's title; the value is cast to
 * CharSequence, so any other type throws ClassCastException.
 */
package com.welvitix.android.common.binding;

import android.support.v7.widget.Toolbar;

final class ToolbarTitleSetter implements Property.Setter {
    private final Toolbar toolbar;

    private ToolbarTitleSetter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    static Property.Setter of(Toolbar toolbar) {
        return new ToolbarTitleSetter(toolbar);
    }

    @Override
    public void set(Object value) {
        toolbar.setTitle((CharSequence) value);
    }
}
