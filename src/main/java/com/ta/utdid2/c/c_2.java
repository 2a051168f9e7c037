/*
 * Returns the cached record's e() value, or a fixed all-f string when no record or value is
 * available.
 */
package com.ta.utdid2.c;

import android.content.Context;

public class c_2 {
    public static String a(Context ctx) {
        a_2 info = b_2.a(ctx);
        if (info == null || com.ta.utdid2.a.a.e.a(info.e())) {
            return "ffffffffffffffffffffffff";
        }
        return info.e();
    }
}
