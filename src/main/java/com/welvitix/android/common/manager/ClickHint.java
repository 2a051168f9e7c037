/*
 * Keeps one persisted boolean flag in shared preferences and shows a hint view only until that
 * flag gets set.
 */
package com.welvitix.android.common.manager;

import android.view.View;

import com.welvitix.android.lib.util.SharedPrefsUtil;

public class ClickHint {

    public static void markClicked() {
        if (!hasClicked()) {
            SharedPrefsUtil.saveBoolean("key_has_clicked", true);
        }
    }

    public static boolean hasClicked() {
        return SharedPrefsUtil.getBoolean4("key_has_clicked", false);
    }

    public static void updateHint(View hint) {
        // The flag is read before it is marked, so the first call shows the hint and every later
        // call hides it.
        boolean hasClicked = hasClicked();
        markClicked();
        hint.setVisibility(hasClicked ? View.GONE : View.VISIBLE);
    }
}
