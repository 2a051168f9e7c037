/*
 * Turns an ExtraData into JSON text and back through the shared JsonParser2 instance, so the
 * message table can keep it in one text column.
 */
package com.welvitix.android.support.db.converter;

import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.db.bean.ExtraData;

public class ExtraDataConverter {
    public static String toJson(ExtraData extraData) {
        return JsonParser2.getInstance().toJson(extraData);
    }

    public static ExtraData fromJson(String json) {
        return (ExtraData) JsonParser2.getInstance().fromJson(json, ExtraData.class);
    }
}
