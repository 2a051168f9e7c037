/*
 * Collects form fields in insertion order as two parallel lists, so repeated names are kept and
 * getNames().get(i) pairs with getValues().get(i).
 */
package com.uc.share.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 表单参数封装类
 */

public class ShareForm {

    /**
     * Names and values are kept in two lists of the same length, paired by index.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public ShareForm() {
    }

    public void add(String name, String value) {
        names.add(name);
        values.add(value);
    }

    public List<String> getNames() {
        // Returns the live list; adding to it alone breaks the pairing by index.
        return names;
    }

    public List<String> getValues() {
        return values;
    }
}
