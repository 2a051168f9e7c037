/*
 * Loads the "all" game type list in one request, with no paging, and passes it to the base class's
 * list handlers.
 */
package com.welvitix.android.module.community.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.support.api.ApiService2;

import io.reactivex.functions.Consumer;

import java.util.List;

public class GameColumnGridViewModel extends BaseViewModel {

    /**
     * Always reports page 1 with the refresh flag false, so each response replaces the whole list
     * whatever isRefresh says.
     */
    public void loadGameColumnList(final boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchGamesByType("all", isRefresh).subscribe(new Consumer<List<BasicGameInfo>>() {
            @Override
            public void accept(List<BasicGameInfo> basicGameInfos) throws Exception {
                handleLoadListData(1, false, basicGameInfos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(1, false, throwable);
            }
        });
    }
}
