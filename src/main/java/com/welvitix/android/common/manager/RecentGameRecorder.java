/*
 * Keeps a most-recent-first history list as Gson JSON in a shared-preferences string under a key
 * the caller chooses. record forwards to addToHistory, which reads, updates and rewrites the whole
 * list on each call.
 */
package com.welvitix.android.common.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.lib.util.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class RecentGameRecorder {
    public static <T> void record(T object, String key, int maxSize) {
        addToHistory(object, key, maxSize);
    }

    public static<T> void addToHistory(T object, String key, int maxSize) {
        String recent = (SharedPrefsUtil.getString4(key));
        Gson gson = new Gson();
        if (TextUtils.isEmpty(recent)) {
            List<T> list = new ArrayList<>();
            list.add(object);
            SharedPrefsUtil.saveString(key, gson.toJson(list));
            EasyFragmentLogger.debug("history = %s", gson.toJson(list));
        } else {
            List<T> list = gson.fromJson(recent, new TypeToken<List<T>>() {
            }.getType());

            // An existing entry, matched by equals, moves to the front without being duplicated.
            // Example with maxSize 3: [A, B, C] plus B gives [B, A, C].
            if (list.contains(object)) {
                list.remove(list.indexOf(object));
                list.add(0, object);
            } else {
                // A new entry on a list of exactly maxSize drops the last item first: [A, B, C]
                // plus D gives [D, A, B].
                if (list.size() == maxSize) {
                    list.remove(maxSize - 1);
                    list.add(0, object);
                } else {
                    list.add(0, object);
                }
            }
            SharedPrefsUtil.saveString(key, gson.toJson(list));
            EasyFragmentLogger.debug("history = %s", gson.toJson(list));
        }
    }
}
