// Stand-in for the UTDID SDK's string helper (com.ta.utdid2.a.a.e): the empty-string check.
package com.ta.utdid2.a.a;

public class e {
    public static boolean a(String str) {
        return str == null || str.length() <= 0;
    }
}
