/*
 * Keeps one shared instance and builds three outputs from the app key in Md5Util: an MD5 signature
 * over sorted parameters, a token for this run, and Base64 AES text keyed by the MD5 digest of the
 * app key.
 */
package com.welvitix.android.lib.auth;

import android.util.Base64;

import com.welvitix.android.lib.util.Md5Util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters, encrypts stat rows and holds the client token, all with the app key
 * in Md5Util.
 */
public class AuthManager {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static AuthManager instance;

    private String token;

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * MD5 (hex) of the parameters as key=value pairs in key order joined by '&', followed by
     * '&key=' and the app key. Null values count as empty.
     */
    public String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts the keys, so the signed text does not depend on the order of the
        // given map. For example, {b=2, a=null} gives a=&b=2&key= followed by the app key.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=');
            if (entry.getValue() != null) {
                text.append(entry.getValue());
            }
            text.append('&');
        }
        text.append("key=").append(Md5Util.apiKey);
        return Md5Util.md5(text.toString().getBytes(UTF8));
    }

    /**
     * The token of this client run; create makes one when there is none yet.
     */
    public synchronized String getToken(boolean create) {
        if (token == null && create) {
            // Made once per process from the client name and a random UUID. Later calls return the
            // same value, and a call with create false returns null until a token exists.
            token = Md5Util.md5((Md5Util.clientName + UUID.randomUUID()).getBytes(UTF8));
        }
        return token;
    }

    /**
     * AES of the UTF-8 text under the MD5 digest of the app key, as Base64 without line breaks;
     * null when the cipher fails.
     */
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes(), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The 16-byte MD5 digest gives a 128-bit AES key, and it is worked out again on every call.
     */
    private static byte[] keyBytes() throws Exception {
        return MessageDigest.getInstance("MD5").digest(Md5Util.apiKey.getBytes(UTF8));
    }
}
