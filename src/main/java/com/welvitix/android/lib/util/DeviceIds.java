/*
 * Gets the device id from DeviceIdProvider using the application context.
 */
package com.welvitix.android.lib.util;

import com.deviceid.sdk.DeviceIdProvider;

public class DeviceIds {

    public static String getDeviceId() {
        return DeviceIdProvider.getDeviceId(AppContextProvider.getContext());
    }
}
