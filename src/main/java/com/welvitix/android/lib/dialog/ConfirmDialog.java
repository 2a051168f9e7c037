/*
 * Has a single abstract method, so a lambda fits; by default, dismiss just calls run.
 */
package com.welvitix.android.lib.dialog;

/**
 * What is left to do once a dialog closes: the page that showed the dialog dismisses it when it
 * is back on top, which runs it.
 */
public interface ConfirmDialog {

    void run();

    default void dismiss() {
        run();
    }
}
