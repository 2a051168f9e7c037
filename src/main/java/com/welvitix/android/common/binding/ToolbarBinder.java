/*
 * Binds a Toolbar's title, reading and writing it through ToolbarTitleGetter and
 * ToolbarTitleSetter.
 */
package com.welvitix.android.common.binding;

import android.support.v7.widget.Toolbar;

public class ToolbarBinder extends ViewBinder<Toolbar, CharSequence> {
    public ToolbarBinder(Toolbar view) {
        super(view);

        setGetter(ToolbarTitleGetter.of(view));
        setSetter(ToolbarTitleSetter.of(view));
    }
}
