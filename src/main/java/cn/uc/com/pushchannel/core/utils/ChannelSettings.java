/*
 * Wraps one named preference store with typed getters and setters whose defaults are "", false and
 * 0. An encrypted-string pair passes values through the channel manager's string transformer,
 * toWire on save and fromWire on read. Each call fetches the store again through PrefsManager,
 * which caches it by name.
 */
package cn.uc.com.pushchannel.core.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.utils.b.PrefsManager;

public class ChannelSettings {

    /**
     * Every accessor here shares this preference file name, so renaming it leaves values saved
     * under the old name unreachable.
     */
    private static final String LOCAL_STORE = "push_channel_setting_model";

    public static String getString (Context context, String key) {
        return PrefsManager.getStore(context, LOCAL_STORE).getString(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        PrefsManager.getStore(context, LOCAL_STORE).putString(context, key, value);
    }

    public static boolean getBoolean (Context context, String key) {
        return PrefsManager.getStore(context, LOCAL_STORE).getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefsManager.getStore(context, LOCAL_STORE).putBoolean(context, key, value);
    }

    public static long getLong(Context context, String key) {
        return PrefsManager.getStore(context, LOCAL_STORE).getLong(context, key, 0);
    }


    public static void putLong(Context context, String key, long value) {
        PrefsManager.getStore(context, LOCAL_STORE).putLong(context, key, value);
    }

    /**
     * 保存加密后的字符串
     */
    public static void putEncryptedString(Context context, String key,
                                                      String source) {
        // A null or empty source is ignored, so this method never clears a stored value.
        if (!TextUtils.isEmpty(source)) {
            // The current stored text is compared with the newly transformed text so an unchanged
            // value skips the write; if toWire gives the same output for the same input, saving
            // one source twice writes only once.
            String sourceText = getString(context, key);
            String encrypted = ChannelManager.getInstance().getStringTransformer().toWire(source);

            if (!sourceText.equals(encrypted)) {
                putString(context, key, encrypted);
            }
        }
    }

    /**
     * 获取解密后的字符串
     */
    public static String getEncryptedString(Context context, String key) {
        // Falls back to "", so callers cannot tell a missing entry from one whose decoded text is
        // empty.
        return getEncryptedString(context, key, "");
    }

    /**
     * 获取解密后的字符串
     * @param defaultValue 缺省值
     */
    public static String getEncryptedString(Context context, String key,
                                                       String defaultValue) {
        // A missing or empty stored entry returns defaultValue without calling fromWire.
        String encrypted = getString(context, key);

        if (!TextUtils.isEmpty(encrypted)) {
            String decryption = ChannelManager.getInstance().getStringTransformer().fromWire(encrypted);
            return decryption;
        }

        return defaultValue;
    }
}
