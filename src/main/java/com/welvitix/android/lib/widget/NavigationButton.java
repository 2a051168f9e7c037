/*
 * Creates both child views in its one constructor and forwards the icon and label setters straight
 * to them.
 */
package com.welvitix.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon followed by its label.
 */
public class NavigationButton extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public void setImageResource(int id) {
        icon.setImageResource(id);
    }

    public void setText(int id) {
        label.setText(id);
    }

    public void setTextSize(float size) {
        label.setTextSize(size);
    }

    /**
     * The icon is added before the label, so it comes first along LinearLayout's orientation,
     * which is horizontal unless attrs set another.
     */
    protected NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        label = new TextView(context);
        addView(icon);
        addView(label);
    }

}
