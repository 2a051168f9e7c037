// Stand-in for the UTDID SDK's Base64 helper (com.ta.utdid2.a.a.b_2), over android.util.Base64.
package com.ta.utdid2.a.a;

import android.util.Base64;

public class b_2 {
    public static String b(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }

    public static byte[] a(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
