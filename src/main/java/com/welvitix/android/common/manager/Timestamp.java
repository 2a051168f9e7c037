package com.welvitix.android.common.manager;

/**
 * Timestamp utilities.
 */
public class Timestamp {

    /**
     * Reads the device system time; the value is not used.
     */
    public static void touch() {
        // The result is discarded, so this call changes no state.
        System.currentTimeMillis();
    }

}
