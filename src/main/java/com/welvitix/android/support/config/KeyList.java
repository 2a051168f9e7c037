package com.welvitix.android.support.config;

import java.util.ArrayList;

public class KeyList {

    // Config keys requested from the server
    static ArrayList<String> keys = new ArrayList<>();

    static {
        // Order here sets the order of keys handed to RequestFactory.keysRequest; duplicates are
        // not filtered.
        keys.add("jo_FloatWindow");
        keys.add("jo_message");
    }
}
