/*
 * Wraps one boolean that is set at construction and read through getFlag.
 */
package com.welvitix.android.module.community.event;

public class FlagHolder {

    boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
