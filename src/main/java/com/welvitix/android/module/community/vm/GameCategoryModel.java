/*
 * Loads one page of a game special and turns each of its games into a list item of type -7 for the
 * paging handler. On page 1 the special's title is also bound to the toolbar title key.
 */
package com.welvitix.android.module.community.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.GameSpecials;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.support.api.ApiService2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GameCategoryModel extends BaseViewModel {

    public void requestGamesCategory(long specialId, final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchGameSpecials(specialId, pageIndex, isRefresh).subscribe(new Consumer<GameSpecials>() {
            @Override
            public void accept(GameSpecials gameSpecials) throws Exception {
                // Only the first page sets the title, so later pages leave it unchanged.
                if (pageIndex == 1) {
                    setBindingValue("view_toolbar_title", gameSpecials.title);
                }
                handleLoadListData(pageIndex, isRefresh, convertGameSpecials2ListItems(gameSpecials));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(pageIndex, isRefresh, throwable);
            }
        });
    }

    private List<ListItem> convertGameSpecials2ListItems(GameSpecials gameSpecials) {
        List<ListItem> listItems = new ArrayList<>();
        // Games keep the server's order, and the result has one item per game.
        for (Game game : gameSpecials.games) {
            ListItem listItem = new ListItem();
            listItem.data = game;
            listItem.type = -7;
            listItems.add(listItem);
        }
        return listItems;
    }
}
