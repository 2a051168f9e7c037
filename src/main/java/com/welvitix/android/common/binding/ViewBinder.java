/*
 * A Property tied to one view. Subclasses install the getter and setter that read and write it.
 */
package com.welvitix.android.common.binding;

import android.view.View;

public class ViewBinder<V extends View, T> extends Property<T> {

    private V view;

    public ViewBinder(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }
}
