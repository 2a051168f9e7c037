/*
 * Holds one ad's title, set by the only constructor.
 */
package com.welvitix.android.common.pojo;

public class Ad {

    public String title;

    public Ad(String title) {
        this.title = title;
    }
}
