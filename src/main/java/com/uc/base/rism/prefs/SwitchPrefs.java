/*
 * Stores on/off switches and other string values in a separate preference file with plain keys and
 * Base64-encoded values; no CipherCodec is involved. Values are logged only when
 * RismConfig.enabled is set.
 */
package com.uc.base.rism.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.uc.base.rism.RismConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 开关记录
 * <p/>
 * 内部实现：直接采用一份独立的SP，值以Base64编码存放。
 */
public class SwitchPrefs {

    static public String readValue(Context context, String key) {
        SharedPreferences prefs = prefs(context);
        String value = prefs.getString(key, "");
        // A missing key gives "", which decodes to an empty string, so unset switches read as "".
        value = new String(Base64.decode(value, Base64.DEFAULT));
        if (RismConfig.enabled) {
            Log.d("RISM", key + "=" + value);
        }
        return value;
    }

    @SuppressLint("CommitPrefEdits")
    static public void writeValue(Context context, String key, String value) {
        // A null value is stored as the encoding of "", which later reads back as "".
        value = value == null ? "" : value;
        String content = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
        if (RismConfig.enabled) {
            Log.d("RISM", key + "=" + content);
        }
        // commit writes synchronously, unlike writeAll, which uses apply.
        prefs(context).edit().putString(key, content).commit();
    }

    /**
     * Null or empty maps are ignored. Every entry is encoded like writeValue and written in a
     * single asynchronous batch.
     */
    static public void writeAll(Context context, HashMap map) {
        if (map == null || map.size() == 0)
            return;
        SharedPreferences.Editor editor = prefs(context).edit();
        Set<Map.Entry> entries = map.entrySet();
        for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            if (TextUtils.isEmpty(key))
                continue; // skip empty key
            String value = (String) entry.getValue();
            value = value == null ? "" : value;
            String content = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
            if (RismConfig.enabled) {
                Log.d("RISM", key + "=" + content);
            }
            editor.putString(key, content);
        }
        editor.apply(); // 使用异步方式，不影响当前线程
    }

    static public void setSaveSwitch(Context context, boolean isOpen) {
        writeValue(context, "KEY_SAVE_SWITCH", isOpen ? "1" : "0");
    }

    static public boolean isSaveEnabled(Context context) {
        // Only an explicit "0" disables saving, so a switch that was never written counts as
        // enabled.
        return !TextUtils.equals(readValue(context, "KEY_SAVE_SWITCH"), "0");
    }

    static public void setUploadSwitch(Context context, boolean isOpen) {
        writeValue(context, "KEY_UPLOAD_SWITCH", isOpen ? "1" : "0");
    }

    static public boolean isUploadEnabled(Context context) {
        // As with saving, uploads stay enabled unless the stored value is exactly "0".
        return !TextUtils.equals(readValue(context, "KEY_UPLOAD_SWITCH"), "0");
    }

    static private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("e2aad38bca9c01210dbcd93163dac1a98fded021",
                Context.MODE_PRIVATE);
    }

}
