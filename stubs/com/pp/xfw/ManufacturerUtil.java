// Stands for the window helper library's device-maker checks: answered from the build's
// manufacturer and brand.
package com.pp.xfw;

import android.os.Build;

public class ManufacturerUtil {

    public static boolean isCoolpad() {
        return is("coolpad");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    private static boolean is(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
