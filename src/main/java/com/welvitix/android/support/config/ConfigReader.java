/*
 * Looks up one top-level key in ConfigManager's current config and returns its value as the
 * caller's type T. Strings and numbers come back as Java values, while objects, arrays and JSON
 * null stay as Gson elements.
 */
package com.welvitix.android.support.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class ConfigReader<T> {

    @SuppressWarnings({"unchecked", "deprecation"})
    public T getValue(String key) {
        JsonObject configData = ConfigManager.getInstance().getConfig();
        Object result = null;
        if (configData != null) {
            JsonElement jsonElement = configData.get(key);
            if (jsonElement != null) {
                if (jsonElement.isJsonObject()) {
                    result = jsonElement.getAsJsonObject();
                } else if (jsonElement.isJsonArray()) {
                    result = jsonElement.getAsJsonArray();
                } else if (jsonElement.isJsonNull()) {
                    result = jsonElement.getAsJsonNull();
                } else if (jsonElement.isJsonPrimitive()) {
                    JsonPrimitive asJsonPrimitive = jsonElement.getAsJsonPrimitive();
                    if (asJsonPrimitive.isString()) {
                        result = asJsonPrimitive.getAsString();
                    } else if (asJsonPrimitive.isNumber()){
                        result = asJsonPrimitive.getAsNumber();
                    }
                }
            }
        }
        // Returns null when there is no config, the key is absent or the value is a boolean.
        // Because the cast is unchecked, a T that does not match the value, such as String for a
        // number, fails only where the caller uses the result.
        return (T) result;
    }
}
