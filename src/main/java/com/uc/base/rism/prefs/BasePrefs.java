/*
 * Reads and writes string preference entries whose keys and values both go through a CipherCodec.
 * Keys are encrypted before every lookup or write, and stored values are decrypted on the way out.
 */
package com.uc.base.rism.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc.base.rism.CipherCodec;

/**
 * 公共基类
 */
abstract class BasePrefs {

    protected final Context context;

    private final CipherCodec codec;

    BasePrefs(Context context, CipherCodec codec) {
        this.context = context;
        this.codec = codec;
    }

    protected final String getValue(SharedPreferences prefs, String key) {
        key = codec.encryptString(key);
        // A missing key yields the empty default, which is still passed through decryptString.
        String value = prefs.getString(key, "");
        return codec.decryptString(value);
    }

    protected final String decodeValue(String value) {
        return codec.decryptString(value);
    }

    /**
     * With sync false nothing is committed here, so the caller must commit the editor itself;
     * report does this to batch several puts into one commit.
     */
    protected final void putValue(SharedPreferences.Editor editor, String key, String value, boolean sync) {
        key = codec.encryptString(key);
        value = codec.encryptString(value);
        editor.putString(key, value);
        if (sync) {
            editor.commit();
        }
    }

}
