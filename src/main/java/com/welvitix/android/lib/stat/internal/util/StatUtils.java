/*
 * Provides helpers for view tagging, sub-page lookup and sampling.
 */
package com.welvitix.android.lib.stat.internal.util;

import android.view.View;

import com.welvitix.android.lib.stat.internal.util2.ParamUtils;

import java.util.HashMap;
import java.util.Random;

public class StatUtils {

    public static boolean isTagged(View v) {
        // -9002 is the tag that StatTags uses for page names.
        return v.getTag(-9002) != null;
    }

    public static String getSubPageName(HashMap<String, Object> map) {
        // The result is "" when the key is missing or its value is not a String.
        String catName = "";
        Object o = ParamUtils.getValue(map, "ac_sub_ct");
        if (o != null && o instanceof String) {
            catName = (String) o;
        }
        return catName;
    }

    public static boolean isSampleHit(int sampleRate) {
        Random r = new Random();
        // nextInt(100) draws from 0 to 99 and counts as a hit when the draw is at most the rate,
        // so a rate of 100 always hits and a rate of 50 hits on 51 of 100 draws.
        return r.nextInt(100) <= sampleRate;
    }
}
