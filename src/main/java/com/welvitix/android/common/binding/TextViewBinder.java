/*
 * Binds a TextView's text: reads return a String made with toString, and writes go through
 * TextSetter.
 */
package com.welvitix.android.common.binding;

import android.widget.TextView;

public class TextViewBinder extends ViewBinder<TextView, CharSequence> {
    public TextViewBinder(TextView view) {
        super(view);
        setGetter(() -> view.getText().toString());
        setSetter(TextSetter.of(view));
    }
}
