// Stand-in for the UTDID SDK's AES helper (com.ta.utdid2.a.a.a_2): AES with a key derived from the
// given seed, cipher text as Base64. Returns null when the input can't be processed.
package com.ta.utdid2.a.a;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
    public static String a(String seed, String clearText) {
        if (e.a(seed) || clearText == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(clearText.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String b(String seed, String encrypted) {
        if (e.a(seed) || e.a(encrypted)) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(in), "UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String seed) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
