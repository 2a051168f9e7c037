/*
 * Holds constants shared by the release code.
 */
package com.welvitix.android.module.ve.release.internal.constant;

public class ReleaseConstants {

    /**
     * Priority a new release starts with; releases with a higher value are taken first.
     */
    public static final int DEFAULT_PRIORITY = 0;
}
