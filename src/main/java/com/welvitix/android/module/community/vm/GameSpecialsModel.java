/*
 * Loads pages of games for a source and turns them into list rows. On page 1 the toolbar title is
 * bound, and a banner row of type -6 goes first when an image URL is present. Every game then
 * becomes a row of type -7. The banner decision is kept in hasBanner so callers can query it after
 * loading.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.community.pojo.GameSpecials;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.support.api.ApiService2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class GameSpecialsModel extends BaseViewModel {

    /**
     * Written only while building page 1, so later pages keep whatever page 1 set; false until the
     * first page arrives.
     */
    boolean hasBanner;

    /**
     * Page 1 also sets the toolbar title and may add a banner row.
     */
    public void getGameSpecialsList(long sourceId,int page,boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchSourceSpecials(sourceId,page,isRefresh)
                .subscribe(new Consumer<GameSpecials>() {
                    @Override
                    public void accept(GameSpecials gameSpecials) throws Exception {
                        if(page==1){
                            setBindingValue("view_toolbar_title", gameSpecials.title);
                        }
                        handleLoadListData(page,isRefresh,convertGameSpecials2ListItems(gameSpecials,page));

                    }
                },throwable -> handleLoadThrowable(page,isRefresh,throwable));

    }

    private List<ListItem> convertGameSpecials2ListItems(GameSpecials game,int pageNum) {
        List<ListItem> items = new ArrayList<>();
        if (pageNum == 1) {
            if (!TextUtils.isEmpty(game.imgUrl)) {
                ListItem item = new ListItem();
                item.type = -6;
                item.data = game.imgUrl;
                item.title=game.title;
                items.add(item);
                hasBanner=true;

            } else {
                hasBanner=false;
            }
        }

        // A missing or empty games list yields only the banner row on page 1, or an empty page
        // otherwise.
        if (ListUtils.isListNotEmpty(game.games)) {
            for (Game gamelist : game.games) {
                ListItem listItem = new ListItem();
                listItem.data = gamelist;
                listItem.type = -7;
                items.add(listItem);
            }
        }


        return items;
    }

    public boolean hasBanner() {
        return hasBanner;
    }
}
