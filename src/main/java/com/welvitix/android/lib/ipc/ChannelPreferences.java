/*
 * Process-aware preference store. In the main process each get and put goes straight to a private
 * SharedPreferences file named channel_preferences; in any other process the call is forwarded to
 * ChannelPreferenceProvider, whose provider then calls back into this class from the process that
 * hosts it. The singleton and the SharedPreferences handle are each created on first use.
 */
package com.welvitix.android.lib.ipc;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.lib.util.AppContextProvider;

/**
 * Preferences kept by the main process; other processes go through ChannelPreferenceProvider.
 */
public class ChannelPreferences {
    private static ChannelPreferences instance = null;

    private SharedPreferences prefs = null;

    /**
     * Created once per process; the second check inside the class lock stops two threads from
     * building separate instances.
     */
    public static ChannelPreferences getInstance() {
        if (instance == null) {
            synchronized (ChannelPreferences.class) {
                if (instance == null) {
                    instance = new ChannelPreferences();
                }
            }
        }
        return instance;
    }

    /**
     * Outside the main process, each read is a cross-process provider call. The default travels
     * along and comes back when the key is missing or the call fails.
     */
    public long getLong2(String key, long defVal) {
        if (DeviceType.isMainProcess()) {
            return getPrefs().getLong(key, defVal);
        }
        return ChannelPreferenceProvider.getLong(key, defVal);
    }

    public boolean getBoolean2(String key, boolean defVal) {
        if (DeviceType.isMainProcess()) {
            return getPrefs().getBoolean(key, defVal);
        }
        return ChannelPreferenceProvider.getBoolean(key, defVal);
    }

    public int getInt2(String key, int defVal) {
        if (DeviceType.isMainProcess()) {
            return getPrefs().getInt(key, defVal);
        }
        return ChannelPreferenceProvider.getInt(key, defVal);
    }

    public String getString2(String key, String defVal) {
        if (DeviceType.isMainProcess()) {
            return getPrefs().getString(key, defVal);
        }
        return ChannelPreferenceProvider.getString(key, defVal);
    }

    /**
     * Main-process writes are saved through EditorSaver; other processes forward the same key and
     * value to the provider.
     */
    public void putBoolean(String key, boolean val) {
        if (DeviceType.isMainProcess()) {

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(key, val);
            EditorSaver.save(editor);
        } else {
            ChannelPreferenceProvider.putBoolean(key, val);
        }
    }

    public void putLong(String key, long val) {
        if (DeviceType.isMainProcess()) {

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, val);
            EditorSaver.save(editor);
        } else {
            ChannelPreferenceProvider.putLong(key, val);
        }
    }

    public void putInt(String key, int val) {
        if (DeviceType.isMainProcess()) {

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, val);
            EditorSaver.save(editor);
        } else {
            ChannelPreferenceProvider.putInt(key, val);
        }
    }

    public void putString(String key, String val) {
        if (DeviceType.isMainProcess()) {

            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, val);
            EditorSaver.save(editor);
        } else {
            ChannelPreferenceProvider.putString(key, val);
        }
    }


    /**
     * The process check runs on every access. The preferences handle is opened on first use and
     * reused after that.
     */
    private SharedPreferences getPrefs() {
        DeviceType.checkMainProcess();
        if (prefs == null) {
            prefs = AppContextProvider.getContext().getSharedPreferences("channel_preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
