/*
 * Loads pages of a source list and caps the total number of items shown at mMaxCount. Each
 * response is measured against the list already held in the "bind_key_simple_list_data" binding,
 * and only the part that fits under the cap is passed to handleLoadListData. Errors go to
 * handleLoadThrowable with the same page and refresh flag.
 */
package com.welvitix.android.module.community.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;

import java.util.List;

public class TopGamesModel extends BaseViewModel {

    /**
     * Upper bound on items across all appended pages; the branches below compare both the held
     * count and the new total against it.
     */
    private int mMaxCount = 97;
    public void requestTopGames(long sourceId, int page, boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchSourceList(sourceId, page, isRefresh)
                .subscribe(list -> {
                    // The current list comes from the binding and counts only when this page is
                    // appended to it; null or empty counts as zero items.
                    List itemList = (List) getBindingValue("bind_key_simple_list_data");
                    int countInList = 0;
                    if (!isRefresh && page != 1 && !ListUtils.isListEmpty(itemList)) {
                        countInList = itemList.size();
                    }
                    if (list != null && !list.isEmpty()) {
                        int sum = countInList + list.size();
                        //已达到最大条数
                        if (mMaxCount == countInList) {
                            //清空当前数据
                            list.clear();
                            // An emptied page is still passed on rather than dropping the
                            // response.
                            handleLoadListData(page, isRefresh, list);
                        } else if (sum == mMaxCount) {//下载此一页刚好达到最大条数
                            handleLoadListData(page, isRefresh, list);
                        } else if (sum > mMaxCount) { //超过最大条数
                            // Trims the surplus from the end of this page: with 90 items held and
                            // 10 arriving, sum is 100, need is 3, and subList(0, 7) brings the
                            // total to exactly 97.
                            int need = (sum - mMaxCount);
                            handleLoadListData(page, isRefresh, list.subList(0, list.size() - need));
                        } else {//没有超过最大条数
                            handleLoadListData(page, isRefresh, list);
                        }
                    } else {
                        // Null or empty responses skip the cap checks and are passed through
                        // unchanged.
                        handleLoadListData(page, isRefresh, list);
                    }
                }, throwable -> handleLoadThrowable(page, isRefresh, throwable));
    }
}
