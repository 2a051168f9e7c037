/*
 * Builds one cached a_2 record per process. a(Context) returns the cached record or creates it via
 * b(Context), which reads the stored identifier from d_2, gathers device values and the current
 * time, then stamps a checksum computed by a(a_2). The static lock b and the synchronized
 * a(Context) serialise creation.
 */
package com.ta.utdid2.c;

import android.content.Context;

import java.util.zip.Adler32;

public class b_2 {
    private static a_2 c = null;
    static final Object b = new Object();
    static String a = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161";

    static long a(a_2 info) {
        long returnCrc = 0L;
        if (info != null) {
            // Fields join in the order e, d, timestamp, c, b; the result stays 0 for a null record
            // or when e.a returns true for the joined string.
            String target = String.format("%s%s%s%s%s", new Object[]{
                    info.e(),
                    info.d(),
                    Long.valueOf(info.a()),
                    info.c(),
                    info.b()});
            if (!com.ta.utdid2.a.a.e.a(target)) {
                Adler32 checksum = new Adler32();
                checksum.reset();
                checksum.update(target.getBytes());
                returnCrc = checksum.getValue();
            }
        }
        return returnCrc;
    }

    private static a_2 b(Context ctx) {
        if (ctx == null) {
            return null;
        } else {
            new a_2();

            synchronized (b) {
                String utdid = d_2.a(ctx).a();
                if (com.ta.utdid2.a.a.e.a(utdid)) {
                    return null;
                }

                // Only one trailing newline is removed from the stored value.
                if (utdid.endsWith("\n")) {
                    utdid = utdid.substring(0, utdid.length() - 1);
                }

                a_2 info = new a_2();
                long ts = System.currentTimeMillis();
                String deviceId = com.ta.utdid2.a.a.d_2.a(ctx);
                String imsi = com.ta.utdid2.a.a.d_2.b(ctx);
                info.c(deviceId);
                info.a(deviceId);
                info.b(ts);
                info.b(imsi);
                info.d(utdid);
                // Checksum is set last so it covers every field filled in above.
                info.a(a(info));

                return info;
            }
        }
    }

    public static synchronized a_2 a(Context ctx) {
        a_2 info = null;
        if (c != null) {
            info = c;
        } else if (ctx != null) {
            info = b(ctx);
            // A null result leaves c null, so a later call with a context retries creation.
            c = info;
        }

        return info;
    }
}
