/*
 * Answers whether an int id is 1 or 2 by binary search over a sorted constant array, logging the
 * found index, which is negative when absent.
 */
package com.welvitix.android.module.message.rule;

import java.util.Arrays;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class IntIdSet {

    private static final int[] ids = new int[]{1, 2};

    private static final int[][] groups = new int[][]{new int[]{1}, new int[]{1}};

    public static boolean contains(int searchId){
        int index = Arrays.binarySearch(ids, searchId);
        EasyFragmentLogger.debug("the index of %d is %d", searchId, index);
        return index >= 0;
    }

}
