/*
 * Holds one name, set at construction and only readable afterwards.
 */
package com.welvitix.android.module.ve.model;

public class NameHolder {
    private String name;

    public String getName() {
        return name;
    }

    public NameHolder(final String name) {
        this.name = name;
    }
}
