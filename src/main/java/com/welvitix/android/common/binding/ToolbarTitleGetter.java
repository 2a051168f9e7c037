/*
 * Property getter that returns a Toolbar's current title; it implements the raw Getter type, so it
 * fits the CharSequence getter slot of ToolbarBinder.
 */
package com.welvitix.android.common.binding;

import android.support.v7.widget.Toolbar;

final class ToolbarTitleGetter implements Property.Getter {
    private final Toolbar toolbar;

    private ToolbarTitleGetter(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    static Property.Getter of(Toolbar toolbar) {
        return new ToolbarTitleGetter(toolbar);
    }

    @Override
    public Object get() {
        return toolbar.getTitle();
    }
}
