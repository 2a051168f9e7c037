/*
 * Null-tolerant checks on lists, and a splitter that cuts a list into chunks of a fixed maximum
 * size.
 */
package com.welvitix.android.lib.stat.internal.util2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty() ? true : false;
    }

    public static boolean isEmpty(List list) {
        return isListEmpty(list);
    }

    public static boolean isListNotEmpty(List list) {
        return list == null || list.isEmpty() ? false : true;
    }

    public static boolean containsString(List<String> list, String s) {
        // Returns false for a null or empty list and for a null or empty s, so an empty string is
        // never looked up.
        return isListNotEmpty(list)
                && !TextUtils.isEmpty(s)
                && list.contains(s) ? true : false;
    }

    public static <T> List<ArrayList<T>> splitList(List<T> originList,
                                                   int subListMaxCount) {
        List<ArrayList<T>> subLists = null;
        // Null or empty input returns null rather than an empty list, and in that case the chunk
        // size is not checked.
        if (originList != null && originList.size() != 0) {
            if (subListMaxCount <= 0) {
                throw new IllegalArgumentException(
                        "Wrong quantity.");
            }

            subLists = new ArrayList<>();
            for (int i = 0; i < originList.size(); i += subListMaxCount) {
                int toIndex = i + subListMaxCount;
                // The last chunk is cut short; for example, 7 items with size 3 give chunks of 3,
                // 3 and 1.
                if (i + subListMaxCount > originList.size()) {
                    toIndex = originList.size();
                }
                // Each chunk is copied into its own ArrayList, so later changes to originList do
                // not reach it.
                ArrayList<T> newList = new ArrayList<>(
                        originList.subList(i, toIndex));
                subLists.add(newList);
            }
        }

        return subLists;
    }

}
