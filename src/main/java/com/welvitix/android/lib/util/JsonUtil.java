/*
 * Converts lists to Gson JSON arrays and a JsonObject to a string map, and reads typed fields from
 * a JsonObject with a fallback value. The readers fall back to the default only when the object,
 * the key or the value is missing or JSON null. A value of the wrong shape is handed to Gson's
 * conversion and can throw.
 */
package com.welvitix.android.lib.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    public static JsonArray toJsonArray(List<String> list) {
        JsonArray jsonArray = new JsonArray();
        // A null or empty list, as judged by ListUtils, yields an empty array rather than null.
        if (ListUtils.isListNotEmpty(list)) {
            for (String item : list) {
                jsonArray.add(item);
            }
        }
        return jsonArray;
    }

    public static JsonArray toJsonArray2(List<Integer> list) {
        JsonArray jsonArray = new JsonArray();
        if (ListUtils.isListNotEmpty(list)) {
            for (Integer item : list) {
                // Unboxing a null element throws NullPointerException.
                jsonArray.add(item.intValue());
            }
        }
        return jsonArray;
    }

    public static Map toStringMap(JsonObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        if (jsonObject != null) {
            Iterator<Map.Entry<String, JsonElement>> iterator = jsonObject.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, JsonElement> entry = iterator.next();
                String key = entry.getKey();
                JsonElement value = entry.getValue();
                // Only primitive values are kept, as strings; e.g.
                // {"a":1,"b":true,"c":[1],"d":null} becomes {a="1", b="true"}.
                if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
                    continue;
                }
                String data = value.getAsString();
                if (data != null) {
                    map.put(key,data);
                }
            }
        }
        return map;
    }

    public static JsonObject getJsonObject(JsonObject obj, String key, JsonObject defValue) {
        // Unlike the other readers, obj must not be null, and a present value that is not an
        // object makes getAsJsonObject throw.
        JsonElement element = obj.get(key);
        return element == null || element.isJsonNull() ? defValue : element.getAsJsonObject();
    }


    public static int getInt(JsonObject obj, String key, int def) {
        int tmpValue = def;
        if (obj != null) {
            JsonElement element = obj.get(key);
            if (element != null && !element.isJsonNull()) {
                // A string such as "12" is parsed to 12, but text that is not a number makes Gson
                // throw; the default covers only missing or null values.
                tmpValue = element.getAsInt();
            }
        }
        return tmpValue;
    }

    public static long getLong(JsonObject obj, String key, long def) {
        long tmpValue = def;
        if (obj != null) {
            JsonElement element = obj.get(key);
            if (element != null && !element.isJsonNull()) {
                // The same rule as getInt applies, with the value read as a long.
                tmpValue = element.getAsLong();
            }
        }
        return tmpValue;
    }

    public static String getString(JsonObject obj, String key, String def) {
        String tmpValue = def;
        if (obj != null) {
            JsonElement element = obj.get(key);
            if (element != null && !element.isJsonNull()) {
                // Numbers and booleans come back in text form, e.g. 3 becomes "3".
                tmpValue = element.getAsString();
            }
        }
        return tmpValue;
    }
}
