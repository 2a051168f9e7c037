/*
 * Loads one page of video posts for a game package and turns each post into a list row of type 7.
 * The rows then go to handleLoadListData with the same page and refresh values. Errors go to
 * handleLoadThrowable with those values too.
 */
package com.welvitix.android.module.community.vm;

import com.welvitix.android.common.manager.ListDataHelper;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.api.ApiService2;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 游戏专题
 */
public class GameColumnVideoListViewModel extends BaseViewModel {

    public void loadGameColumnVideoList(String packageName, int page, boolean refresh) {
        setState("io_start");
        ApiService2.fetchVideoPostsByPackage(packageName,page,refresh)
                .subscribe(list -> {
                    List<ListItem> listItems = new ArrayList<>();
                    for (VideoPost videoPost : list) {
                        ListItem item = new ListItem();
                        item.type = 7;
                        item.data = videoPost;
                        listItems.add(item);

                    }
                    // Called with the same VideoPost objects the rows already wrap, and before the
                    // rows are handed on.
                    ListDataHelper.parseThirdPartyUrls(list);
                    handleLoadListData(page,refresh,listItems);
                }, throwable -> handleLoadThrowable(page,refresh,throwable));
    }
}
