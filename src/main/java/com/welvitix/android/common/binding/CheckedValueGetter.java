/*
 * Reads a CompoundButton's checked state as a boxed Boolean for the Property getter interface.
 * Instances come only from create, because the constructor is private.
 */
package com.welvitix.android.common.binding;

import android.widget.CompoundButton;

final class CheckedValueGetter implements Property.Getter {

    private final CompoundButton button;

    private CheckedValueGetter(CompoundButton button) {
        this.button = button;
    }

    static Property.Getter create(CompoundButton button) {
        return new CheckedValueGetter(button);
    }

    @Override
    public Object get() {
        return button.isChecked();
    }
}
