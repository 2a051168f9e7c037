/*
 * Stores and reads single string, int, long and boolean values in one private SharedPreferences
 * file. The file is named by prefsName and opened through the context from AppContextProvider on
 * every call. Writes go through SharedPreferencesCompat.EditorCompat.apply, which updates memory
 * at once and the disk in the background, so a read right after a save sees the new value. The
 * one-argument getters supply fixed defaults, and the getters whose names end in a digit only
 * forward to them.
 */
package com.welvitix.android.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

public class SharedPrefsUtil {

    /**
     * Public and mutable: changing it points every later read and write at a different file, while
     * values already saved stay in the old one.
     */
    public static String prefsName = "tictac";

    public static void saveString(String key, String value) {
        SharedPreferences sharedPreferences =
                AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    public static void remove(String key) {
        SharedPreferences sharedPreferences =
                AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(key);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * An absent key reads as an empty string.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString4(String key) {
        return getString(key);
    }

    public static String getString(String key, String defValue) {
        return AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString(key, defValue);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences sharedPreferences =
                AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * -1 is returned for an absent key, so a stored -1 cannot be told apart from a missing value.
     */
    public static int getInt(String key) {
        return getInt(key, -1);
    }

    public static int getInt4(String key, int defValue) {
        return getInt(key, defValue);
    }

    /**
     * Reading a key that was saved under another type, such as a string, makes SharedPreferences
     * throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getInt(key, defValue);
    }

    public static void saveLong(String key, long value) {
        SharedPreferences sharedPreferences =
                AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * Same -1 default as getInt, here as a long.
     */
    public static long getLong(String key) {
        return getLong(key, -1L);
    }

    public static long getLong3(String key) {
        return getLong(key);
    }

    public static long getLong(String key, long defValue) {
        return AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getLong(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences =
                AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean4(String key, boolean defValue) {
        return getBoolean(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return AppContextProvider.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean(key, defValue);
    }

}
