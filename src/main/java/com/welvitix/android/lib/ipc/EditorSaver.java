/*
 * apply commits to memory at once, writes to disk later and returns no result.
 */
package com.welvitix.android.lib.ipc;

import android.content.SharedPreferences;

/**
 * Saves an editor's changes without waiting for the disk write.
 */
public class EditorSaver {

    public static void save(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
