/*
 * Writes a Property value to a CompoundButton's checked state. The value is cast to Boolean, so a
 * non-Boolean throws ClassCastException and null throws NullPointerException when unboxed.
 */
package com.welvitix.android.common.binding;

import android.widget.CompoundButton;

final class CheckedValueSetter implements Property.Setter {

    private final CompoundButton button;

    private CheckedValueSetter(CompoundButton button) {
        this.button = button;
    }

    static Property.Setter create(CompoundButton button) {
        return new CheckedValueSetter(button);
    }

    @Override
    public void set(Object value) {
        button.setChecked((Boolean) value);
    }
}
