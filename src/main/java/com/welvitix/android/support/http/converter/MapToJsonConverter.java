/*
 * Builds the JSON text of a request body from a parameter map. Each value's toString() becomes a
 * string property of a data object, and RequestFactory.buildPayload then combines that object with
 * the common parameters. Every value therefore travels as a JSON string, numbers included.
 */
package com.welvitix.android.support.http.converter;

import com.google.gson.JsonObject;
import com.welvitix.android.support.api.RequestFactory;
import com.welvitix.request.ValueConverter;
import com.welvitix.request.param.ParamValue;

import java.util.Map;
import java.util.Set;

public class MapToJsonConverter implements ValueConverter<Map<String, ParamValue>, String>
{
    @Override
    public String convert(Map<String, ParamValue> map)
    {
        JsonObject commonParams = RequestFactory.commonParams();
        JsonObject data = new JsonObject();
        Set<String> set = map.keySet();
        for (String key : set)
        {
            data.addProperty(key, map.get(key).toString());
        }
        JsonObject payload = RequestFactory.buildPayload(commonParams, data);
        return payload.toString();
    }

    public static MapToJsonConverter create()
    {
        return new MapToJsonConverter();
    }
}
