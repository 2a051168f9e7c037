/*
 * Holds a shared static map of visited paths for each key.
 */
package com.welvitix.android.lib.stat.internal.cache;

import java.util.ArrayList;
import java.util.Map;

/**
 * Description:Type:已访问路径：k ：templatekey v:path1->path2->path3
 */

public class ClickPathCache {

    /**
     * This field is null until something assigns it.
     */
    public static Map<String, ArrayList<String>> clickPaths;
}
