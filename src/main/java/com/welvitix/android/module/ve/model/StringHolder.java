/*
 * Wraps one string in a public, mutable text field.
 */
package com.welvitix.android.module.ve.model;

public class StringHolder {

    public String text;

    public StringHolder(final String text) {
        this.text = text;
    }
}
