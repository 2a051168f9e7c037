/*
 * Picks a ViewBinder by the view's runtime type and throws IllegalArgumentException for any other
 * view.
 */
package com.welvitix.android.common.binding;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewBinderFactory {

    public static <V extends View> ViewBinder<V, ?> create(V view) {

        ViewBinder binder;

        // Order matters here. CompoundButton extends TextView, so it must be tested first or
        // checkable views would get a text binder.
        if (view instanceof CompoundButton) {
            binder = new CompoundButtonBinder((CompoundButton) view);
        } else if (view instanceof TextView) {
            binder = new TextViewBinder((TextView) view);
        } else if (view instanceof ImageView) {
            binder = new ImageViewBinder((ImageView) view);
        } else if (view instanceof TabLayout) {
            binder = new TabLayoutBinder((TabLayout)view);
        } else {
            throw new IllegalArgumentException("Cannot auto-bind for: " + view);
        }

        return binder;
    }
}
