/*
 * Provides null-tolerant reads of parameter maps, conversions to maps with text values, and log
 * text; toStringMap builds on convertParams.
 */
package com.welvitix.android.lib.stat.internal.util2;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ParamUtils {

    /**
     * Null map or missing key gives null.
     */
    public static Object getValue(Map<String, ?> map, String key) {
        // A null key also gives null, so the map is never asked for one.
        return map == null || key == null ? null : map.get(key);
    }

    /**
     * The value as text, or null when there is none.
     */
    public static String getString(Map<String, ?> map, String key) {
        Object value = getValue(map, key);
        // A stored null stays null rather than becoming the word null; an Integer 5 becomes "5".
        return value == null ? null : String.valueOf(value);
    }

    public static boolean isNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Copies the entries with their values as text; entries with an empty key or a null value are
     * left out, e.g. {"id":1,"x":null} becomes {"id":"1"}.
     */
    public static HashMap<String, Object> convertParams(Map<String, ?> params) {
        // Always returns a new map, empty for null input, never null.
        HashMap<String, Object> result = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    result.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return result;
    }

    public static HashMap<String, String> toStringMap(Map<String, ?> params) {
        HashMap<String, String> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : convertParams(params).entrySet()) {
            // The cast holds because convertParams stores only String values.
            result.put(entry.getKey(), (String) entry.getValue());
        }
        return result;
    }

    /**
     * Log text of the form "k1=v1, k2=v2"; empty for a null or empty map.
     */
    public static String paramsToString(Map<String, ?> params) {
        StringBuilder b = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (b.length() > 0) {
                    b.append(", ");
                }
                // A null key or value prints as the word null, and entries follow the map's own
                // iteration order.
                b.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return b.toString();
    }
}
