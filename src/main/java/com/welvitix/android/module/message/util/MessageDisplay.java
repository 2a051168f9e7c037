/*
 * Helpers for message display. A shown-message counter kept in shared preferences is compared
 * against max_message_count from the "jo_message" config. The lock-screen switch is read from the
 * same config. jumpToTarget opens a message's target URL with a statistics bundle.
 */
package com.welvitix.android.module.message.util;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.support.config.ConfigReader;
import com.welvitix.android.support.db.entity.MessageEntity;

import java.util.HashMap;

public class MessageDisplay {

    // true once the shown count has reached the configured maximum
    public static boolean isShownCountLimitReached() {
        ConfigReader<JsonObject> reader = new ConfigReader<>();
        JsonObject jsonObject = reader.getValue("jo_message");
        // Without a "jo_message" config the cap is 3; with a cap of 3 and a stored count of 3 the
        // limit is reached.
        int maxCount = jsonObject != null
                ? jsonObject.get("max_message_count").getAsInt()
                : 3;
        int total = SharedPrefsUtil.getInt4("key_message_shown_count", 0);
        return total >= maxCount;
    }

    public static void increaseShownCount() {
        int count = SharedPrefsUtil.getInt4("key_message_shown_count", 0);
        // Reads the stored count, adds one and saves it; an absent count becomes 1.
        SharedPrefsUtil.saveInt("key_message_shown_count", ++count);
    }

    public static void resetShownCount() {
        SharedPrefsUtil.saveInt("key_message_shown_count", 0);
    }

    public static boolean isLockScreenEnabled() {
        ConfigReader<JsonObject> reader = new ConfigReader<>();
        JsonObject jsonObject = reader.getValue("jo_message");
        // The lock screen stays enabled when no config object is present.
        return jsonObject != null
                ? jsonObject.get("lock_screen_switch").getAsBoolean()
                : true;
    }

    public static void jumpToTarget(Context context, MessageEntity message) {
        // The title and id go into a HashMap stored under "stat" as a Serializable extra.
        HashMap map = new HashMap();
        map.put("msg_title", message.title);
        map.put("arg_message_id", message.id);

        Bundle bundle = new Bundle();
        bundle.putSerializable("stat", map);

        Navigator.openUrl(context, message.targetContent, bundle);
    }
}
