// Stands for the page framework's toolbar helper (net.neevek easyfragment contrib), which no registry serves.
package net.neevek.android.lib.easyfragment.contrib.fragment.helper;

import android.support.annotation.DrawableRes;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Gives a toolbar its navigation (back) icon and what a tap on it does.
 */
public class ToolbarHelper {
    public static void setup(Toolbar toolbar, boolean showNavigationIcon, @DrawableRes int navigationIcon,
                             View.OnClickListener onNavigationClick) {
        if (showNavigationIcon) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(onNavigationClick);
        } else {
            toolbar.setNavigationIcon(null);
        }
    }
}
