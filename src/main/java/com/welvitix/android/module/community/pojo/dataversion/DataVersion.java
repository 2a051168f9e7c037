/*
 * Holds a single data version constant, VERSION, fixed at 2.
 */
package com.welvitix.android.module.community.pojo.dataversion;

public class DataVersion {

    public static final int VERSION = 2;
}
