/*
 * Plain holder for one device-identity record of four strings and two longs. All fields start
 * empty or zero, are filled through package-private setters and are read back by getters; b_2
 * builds and checksums these records.
 */
package com.ta.utdid2.c;

public class a_2 {
    private String a = "";
    private String b = "";
    private String c = "";
    private String d = "";
    /**
     * Timestamp in milliseconds as set by b_2; f holds the Adler-32 value over the other fields
     * and has no getter here.
     */
    private long e = 0L;
    private long f = 0L;

    void a(long checksum) {
        this.f = checksum;
    }

    long a() {
        return e;
    }

    void b(long timestamp) {
        this.e = timestamp;
    }

    public String b() {
        return a;
    }

    void a(String imei) {
        this.a = imei;
    }

    public String c() {
        return b;
    }

    void b(String imsi) {
        this.b = imsi;
    }

    public String d() {
        return c;
    }

    void c(String deviceId) {
        this.c = deviceId;
    }

    public String e() {
        return d;
    }

    void d(String utdid) {
        this.d = utdid;
    }
}
