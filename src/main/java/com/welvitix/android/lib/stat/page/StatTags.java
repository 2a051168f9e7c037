/*
 * Attaches statistics data to views through two fixed tag keys. Key -9002 holds a page-name
 * string, which StatUtils.isTagged checks for, and key -9001 holds a parameter map. getParams
 * reads the map back with every key prefixed by "parent_".
 */
package com.welvitix.android.lib.stat.page;

import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Set;

public class StatTags {

    private static void setTagMap(View view, int tag, HashMap map) {
        // A null view or null map is ignored, so an existing tag is left in place.
        if (view != null && map != null) {
            view.setTag(tag, map);
        }

    }

    public static void setParamsTag(View view, HashMap map) {
        setTagMap(view, -9001, map);
    }

    public static void setPageAndParams(View view, String sub_ac_name,
        HashMap map) {
        setTagString(view, -9002, sub_ac_name);
        setTagMap(view, -9001, map);
    }

    private static void setTagString(View view, int tag, String tagString) {
        // A null or empty name is not stored, so such a view does not count as tagged.
        if (view != null && !TextUtils.isEmpty(tagString)) {
            view.setTag(tag, tagString);
        }
    }

    public static void setPageName(View view, String name) {
        setTagString(view, -9002, name);
        // This stores a snapshot copy, so a later StatManager.setParams does not change params
        // already tagged on the view.
        setTagMap(view, -9001, new HashMap<>(StatManager.getInstance().getParams()));
    }


    public static HashMap<String, Object> getParams(View view) {

        // The tag is cast unchecked, so a -9001 tag that is not a HashMap throws
        // ClassCastException here.
        HashMap<String, Object> tag =
            view == null ? null : (HashMap<String, Object>) view.getTag(-9001);

        return withParentPrefix(tag);

    }

    /**
     * Returns a new map with each key prefixed, for example {"ac_sub_ct":"home"} becomes
     * {"parent_ac_sub_ct":"home"}. A null or empty map is returned unchanged, and entries with
     * null keys are dropped.
     */
    public static HashMap<String, Object> withParentPrefix(HashMap<String, Object> oldMap) {

        if (oldMap == null || oldMap.size() == 0) {

            return oldMap;
        }

        HashMap<String, Object> newMap = new HashMap<>();
        Set<String> keys = oldMap.keySet();
        for (String key : keys) {
            if(key!=null) {
                Object value = oldMap.get(key);
                String newKey = "parent_" + key;
                newMap.put(newKey, value);
            }
        }

        return newMap;

    }

}
