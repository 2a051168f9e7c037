/*
 * Caches one Store per preference file name, each backed by SharedPreferences opened in private
 * mode. Callers get a store by name and then read or write typed keys. Writes use apply, so the
 * value is visible to reads in this process at once while the disk write happens in the
 * background.
 */
package cn.uc.com.pushchannel.core.utils.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PrefsManager {
    /**
     * Created on the first getStore call and kept for the life of the process across all names.
     */
    private static Map<String, Store> storeCache;

    public static Store getStore(Context context, String name) {
        if(storeCache == null) {
            storeCache = new HashMap<>(1);
        }

        Store store = storeCache.get(name);

        // The context given with the first request for a name opens the file; contexts passed
        // later for that name are not used.
        if(store == null) {
            store = new SharedPrefsStore(context, name);
            storeCache.put(name, store);
        }

        return store;
    }


    /**
     * The SharedPreferences implementation ignores the context argument on each method and uses
     * the preferences it opened at construction.
     */
    public interface Store {
        public boolean getBoolean (Context context, String key, boolean defaultVal);
        public void putBoolean(Context context, String key, boolean value);

        public String getString (Context context, String key, String defaultVal);
        public void putString(Context context, String key, String value);

        public long getLong (Context context, String key, long defaultVal);
        public void putLong(Context context, String key, long value);

        public void clear(Context context, String key);
    }

    private static class SharedPrefsStore implements Store {
        private SharedPreferences prefs;

        public SharedPrefsStore(Context context, String file) {
            prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }

        @Override
        public boolean getBoolean(Context context, String key, boolean defaultVal) {
            return prefs.getBoolean(key, defaultVal);
        }

        @Override
        public void putBoolean(Context context, String key, boolean value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }

        @Override
        public String getString(Context context, String key, String defaultVal) {
            return prefs.getString(key, defaultVal);
        }

        @Override
        public void putString(Context context, String key, String value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }

        @Override
        public long getLong(Context context, String key, long defaultVal) {
            return prefs.getLong(key, defaultVal);
        }

        @Override
        public void putLong(Context context, String key, long value) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }

        /**
         * Removes every key in the file; the key argument is not consulted.
         */
        @Override
        public void clear(Context context, String key) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        }
    }
}
