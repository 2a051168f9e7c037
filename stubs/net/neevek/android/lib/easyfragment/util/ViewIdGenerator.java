// Stands for the page framework's view id generator (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.util;

import android.view.View;

/**
 * Ids for views made in code, which never clash with the ids aapt gives.
 */
public class ViewIdGenerator {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
