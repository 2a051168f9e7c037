/*
 * Pulls a named JSON object out of a response's data and turns it into an object of a given type.
 */
package com.welvitix.android.lib.util;

import com.google.gson.JsonObject;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.support.api.JsonParser2;

import java.lang.reflect.Type;

public class ResponseUtils {

    /**
     * Reads the named member through getDataObject, then converts it with JsonParser2 into the
     * given type.
     */
    public static <T> T parseData(BaseResponse<JsonObject> resp, String rawJsonFieldName, Type type) {
        JsonObject dataJson = getDataObject(resp, rawJsonFieldName);
        return JsonParser2.getInstance().fromJson(dataJson, type);
    }

    public static JsonObject getDataObject(BaseResponse<JsonObject> resp, String rawJsonFieldName) {
        return resp.data.getAsJsonObject(rawJsonFieldName);
    }
}
