// Stands for the page framework's view finder (net.neevek easyfragment), which no registry serves.
package net.neevek.android.lib.easyfragment.util;

import android.view.View;

/**
 * Where {@link BindViewInjector} looks views up.
 */
public interface ViewFinder {
    View findView(int id);

    int getIdentifier(String identifier);
}
