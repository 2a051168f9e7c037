// Stand-in for the UTDID SDK's stored-id reader (com.ta.utdid2.c.d_2): the device id comes from the
// device-id stand-in, which keeps one generated id per install.
package com.ta.utdid2.c;

import android.content.Context;

import com.deviceid.sdk.DeviceIdProvider;

public class d_2 {
    private final Context context;

    private d_2(Context context) {
        this.context = context;
    }

    public static d_2 a(Context context) {
        return new d_2(context);
    }

    public String a() {
        return DeviceIdProvider.getDeviceId(context);
    }
}
