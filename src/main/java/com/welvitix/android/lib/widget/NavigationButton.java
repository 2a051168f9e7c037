package com.welvitix.android.lib.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * icon and label are never assigned here, so the setters need them set before use.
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
     * Passes a null context to LinearLayout.
     */
    protected NavigationButton() {
        super(null);
    }

}
