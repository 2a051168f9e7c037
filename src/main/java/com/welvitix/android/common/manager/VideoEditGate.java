package com.welvitix.android.common.manager;

/**
 * Whether video editing can be offered: set once the native libraries it needs have loaded, and
 * false until then.
 */
public class VideoEditGate {

    private static volatile boolean available;

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static boolean isEnabled() {
        return available;
    }
}
