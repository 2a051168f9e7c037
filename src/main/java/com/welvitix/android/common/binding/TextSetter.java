/*
 * Property setter that writes a value into a TextView as its text; the value is cast to
 * CharSequence, so any other type throws.
 */
package com.welvitix.android.common.binding;

import android.widget.TextView;

final class TextSetter implements Property.Setter {
    private final TextView textView;

    private TextSetter(TextView textView) {
        this.textView = textView;
    }

    static Property.Setter of(TextView tv) {
        return new TextSetter(tv);
    }

    @Override
    public void set(Object value) {
        textView.setText((CharSequence) value);
    }
}
