/*
 * Binds a game's detail fields for display and loads its package feed page by page. On page 1 the
 * first row may be the game itself (type 17); it is bound and removed so that only the rest is
 * listed. A page 1 left empty gets a single type -12 row instead. requestGameDetailWithoutVideo
 * reads only that first row to bind info and screenshots, and handleNoNet replaces the list with
 * one type -20 row.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.welvitix.android.common.manager.ListDataHelper;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.support.api.ApiService2;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class GameViewModel extends BaseViewModel {

    public static final String VIEW_GAME_NAME = "view_game_name";
    public static final String VIEW_GAME_ICON = "view_game_icon";
    public static final String VIEW_GAME_DESC = "view_game_desc";
    public static final String VIEW_GAME_SIZE = "view_game_size";
    public static final String VIEW_GAME_BANNER_VIDEO = "view_game_banner_video";

    public static final String IO_GAME_INFO_SUCCESS = "io_game_info_success";

    private Game mGame;

    public void requestGameDetailWithoutVideo(String packageName) {
        ApiService2.fetchPackageList(1, packageName, false)
                .subscribe(new Consumer<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> listItems) throws Exception {
                        // Only the first row is inspected and later rows are ignored. Failures are
                        // only printed, with no state change.
                        ListItem item = listItems.get(0);
                        if (item.type == 17) {
                            bindGameInfoAndScreenshot((Game) item.data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    public Game getGame() {
        return mGame;
    }

    public void setGame(Game game) {
        this.mGame = game;
    }

    public void bindGameInfo(Game game) {
        if (game == null) {
            return;
        }
        setGame(game);
        // Null or empty text fields are bound as empty strings, so these keys never receive null.
        setBindingValue("view_toolbar_title", getStringSafe(game.title)); //游戏名称
        setBindingValue(VIEW_GAME_NAME, getStringSafe(game.title)); //游戏名称
        setBindingValue(VIEW_GAME_ICON, getStringSafe(game.iconUrl)); //游戏icon
        setBindingValue(VIEW_GAME_DESC, getStringSafe(game.description)); //游戏简介
        // Formatter.formatFileSize turns the raw byte count into a readable size string, such as a
        // value in kB or MB.
        setBindingValue(VIEW_GAME_SIZE, Formatter.formatFileSize(AppContextProvider.getContext(),game.size)); //游戏大小
        // Without a cover URL the key is left untouched, so a banner bound for an earlier game
        // stays bound.
        if (!TextUtils.isEmpty(game.bannerVideo == null ? null : game.bannerVideo.coverPictureUrl)) {
            setBindingValue(VIEW_GAME_BANNER_VIDEO, game.bannerVideo.coverPictureUrl);
        }

    }
    private String getStringSafe(String content){
        return TextUtils.isEmpty(content) ? "" : content;
    }
    public void bindGameInfoAndScreenshot(Game game){
        bindGameInfo(game);
        // Screenshots are bound only when present; an empty or missing list leaves any previous
        // value.
        if (!ListUtils.isListEmpty(game.screenshots)) {
            setBindingValue("bind_key_simple_list_data", game.screenshots);
        }
    }


    public void requestGameDetail(int page, String packageName, boolean pullRefresh) {
        setState("io_start");
        ApiService2.fetchPackageList(page, packageName, pullRefresh)
                .subscribe(new Consumer<List<ListItem>>() {
                    @Override
                    public void accept(List<ListItem> list) throws Exception {
                        if (page == 1) {
                            ListItem item = list != null && list.size() > 0 ? list.get(0) : null;
                            int type = item == null ? 0 : item.type;
                            if (type == 17) {
                                bindGameInfo((Game) item.data);
                                // Removing the game row shifts the rest up, so the list handed on
                                // starts with the first feed item.
                                list.remove(0);
                            }
                        }
                        // Checked after the removal, so a page 1 that held only the game row also
                        // gets the type -12 row.
                        if (page == 1 && ListUtils.isListEmpty(list)){
                            ListItem listItem=new ListItem();
                            listItem.type=-12;
                            list.add(listItem);
                        }

                        handleLoadListData(page, pullRefresh, list);
                        ListDataHelper.cacheList(list);
                    }
                }, throwable -> handleLoadThrowable(page, pullRefresh, throwable));
    }

    public void handleNoNet(){
        List<ListItem> list = new ArrayList<>();
        ListItem listItem=new ListItem();
        listItem.type=-20;
        list.add(listItem);
        // Passed as page 1 with refresh true, so it is handled like a fresh first page.
        handleLoadListData(1,true,list);
    }

    public boolean showGameDetailDivider(int position) {
        if(position < 0){
            return false;
        }
        EasyFragmentLogger.debug("pos = %d",position);

        // Reads the rows bound under the shared list key, so the result follows whatever was last
        // bound there.
        List<ListItem> listItems = (List<ListItem>) getBindingValue("bind_key_simple_list_data");
        if(ListUtils.isListEmpty(listItems) || listItems.size() <= position){
            return false;
        }

        ListItem listItem = listItems.get(position);

        EasyFragmentLogger.debug("pos = %d,type = %d",position,listItems.get(position).type);

        // Example: a list holding only a type -12 row gives false at position 0; a row of any
        // other type within range gives true.
        return -12 != listItem.type ;
    }
}
