/*
 * Binds a CompoundButton's checked state both ways by wiring the checked-state getter and setter
 * to the same button.
 */
package com.welvitix.android.common.binding;

import android.widget.CompoundButton;

public class CompoundButtonBinder extends ViewBinder<CompoundButton, Boolean> {

    public CompoundButtonBinder(CompoundButton button) {
        super(button);

        setGetter(CheckedValueGetter.create(button));
        setSetter(CheckedValueSetter.create(button));
    }

}
