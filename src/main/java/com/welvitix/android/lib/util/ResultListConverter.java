/*
 * Turns a list of Optional values into a plain list that keeps only present, non-null values;
 * unwrap yields null for a null or empty Optional.
 */
package com.welvitix.android.lib.util;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ResultListConverter<T> {

    /**
     * Returns null, not an empty list, when ListUtils.isListEmpty reports the input empty.
     */
    public <T> List<T> convertList(final List<Optional<T>> results) {
        List<T> convertList = null;
        if (!ListUtils.isListEmpty(results)) {
            convertList = new ArrayList<>();
            for (Optional<T> response : results) {
                T wrapped = unwrap(response);
                if (wrapped != null) {
                    convertList.add(wrapped);
                }
            }
        }
        return convertList;
    }


    public <T> T unwrap(Optional<T> optional) {
        if (optional != null && optional.isPresent()) {
            return optional.get();
        } else {
            return null;
        }
    }
}
