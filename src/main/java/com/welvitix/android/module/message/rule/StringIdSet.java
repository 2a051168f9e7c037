/*
 * Answers whether a string id is "1" or "2" by binary search, which needs the array kept in
 * natural string order.
 */
package com.welvitix.android.module.message.rule;

import java.util.Arrays;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class StringIdSet {

    private static final String[] ids = new String[]{"1", "2"};


    public static boolean contains(String searchId){
        int index = Arrays.binarySearch(ids, searchId);
        EasyFragmentLogger.debug("the index of %s is %d", searchId, index);
        return index >= 0;
    }

}
