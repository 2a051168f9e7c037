/*
 * Maps a load state and its data or error to one of the page state codes listed below.
 */
package com.welvitix.android.support.report;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;

import java.util.List;

/**
 * 页面状态判断工具类
 * 状态值：1 加载成功，2 数据为空，3 加载失败
 */

public class ViewStateFactory {
    public static int resolveListState(int loadState, List data) {
        // Only load state 1 with a list that ListUtils reports empty gives 2; every other case
        // gives 1.
        return (loadState == 1 && ListUtils.isListEmpty(data)) ? 2 : 1;
    }

    public static int resolveErrorState(int loadState, Throwable t) {
        return loadState == 1 && t != null ? 3 : 1;
    }
}
