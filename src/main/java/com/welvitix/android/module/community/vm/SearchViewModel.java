/*
 * Runs keyword searches and follow actions for a search screen. Page 1 results are arranged into a
 * GroupList of up to three sections: games, users and videos. Each section has a header row, and
 * games and users also get a footer row when they hold more than their minimum size. Later pages
 * return only video rows as a flat list. handleFollow updates a user's follow type in place and
 * sets STATE_REFRESH_LIST.
 */
package com.welvitix.android.module.community.vm;

import okhttp3.RequestBody;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.release.bean.Group;
import com.welvitix.android.module.release.bean.GroupList;
import com.welvitix.android.module.release.bean.SearchResultInfo;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class SearchViewModel extends BaseViewModel {
    public static final String STATE_REFRESH_LIST = "refresh_list";
    /**
     * Keys under which the page 1 sections are added to the GroupList.
     */
    public static final String GROUP_GAME = "group_game";
    public static final String GROUP_USER = "group_user";
    public static final String GROUP_VIDEO = "group_video";

    public void requestSearchList(String keyword, int page) {
        setState("io_start");
        ApiService2.searchVideos(keyword, page)
                .map(new Function<SearchResultInfo, List<ListItem>>() {
                    @Override
                    public List<ListItem> apply(SearchResultInfo info) throws Exception {
                        List<ListItem> listItems = new ArrayList<>();
                        // A null result gives an empty page rather than an error.
                        if (info == null) {
                            return listItems;
                        }

                        Group<ListItem> gameGroup = null;
                        Group<ListItem> userGroup = null;

                        // Games and users are read only on page 1; on later pages they are ignored
                        // even if the server sends them.
                        if (page == 1 && info.games != null && !info.games.isEmpty()) {
                            gameGroup = new Group<>(false);
                            for (Game game : info.games) {
                                gameGroup.add(new ListItem<>(game, -13));
                            }
                        }

                        if (page == 1 && info.users != null && !info.users.isEmpty()) {
                            userGroup = new Group<>(false);
                            for (UserInfo userInfo : info.users) {
                                userGroup.add(new ListItem<>(userInfo, -14));
                            }
                        }

                        // Posts are collected on every page. On page 1 they end up inside the
                        // video section; on later pages they are the whole result.
                        if (info.posts != null && !info.posts.isEmpty()) {
                            for (VideoPost videoPost : info.posts) {
                                listItems.add(new ListItem(videoPost, -15));
                            }
                        }

                        if (page == 1) {
                            GroupList<ListItem> groupList = new GroupList<>();
                            if (gameGroup != null) {
                                // Header and footer rows carry the group itself as their data.
                                gameGroup.setHeader(new ListItem<>(gameGroup, -17));
                                // The type -16 footer is added only when the group holds more
                                // items than minSize reports; if minSize were 3, five games would
                                // get a footer and three would not.
                                if (gameGroup.dataSize() > gameGroup.minSize()) {
                                    gameGroup.setFooter(new ListItem<>(gameGroup, -16));
                                }
                                groupList.addGroup(GROUP_GAME, gameGroup);
                            }

                            if (userGroup != null) {
                                userGroup.setHeader(new ListItem<>(userGroup, -18));
                                if (userGroup.dataSize() > userGroup.minSize()) {
                                    userGroup.setFooter(new ListItem<>(userGroup, -16));
                                }
                                groupList.addGroup(GROUP_USER, userGroup);
                            }

                            // The video section is created only when page 1 has posts, and it gets
                            // a type -19 header but no footer.
                            if (!listItems.isEmpty()) {
                                Group<ListItem> videoGroup = new Group<>(true);
                                videoGroup.setHeader(new ListItem<>(videoGroup, -19));
                                videoGroup.addAll(listItems);
                                groupList.addGroup(GROUP_VIDEO, videoGroup);
                            }

                            // Page 1 always returns the GroupList in place of the flat list, so a
                            // result with no games, users or posts still gives a GroupList with no
                            // sections.
                            listItems = groupList;
                        }

                        return listItems;
                    }
                }).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> listItems) throws Exception {
                // The refresh flag is true for page 1 and false for every later page.
                handleLoadListData(page, page == 1, listItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                EasyFragmentLogger.printError(throwable);
                handleThrowableState(throwable, "io_fail");
            }
        });
    }

    public void handleFollow(UserInfo userInfo, int type) {
        // The given type is sent with the user's uid, but the follow type the server returns is
        // what gets stored.
        RequestBody body = RequestFactory.statusRequest(userInfo.uid,type);
        ApiManager.getApiService().followUser(body)
                .compose(JsonResponses.getFollowType())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer followType) throws Exception {
                        userInfo.followType = followType;
                        // The UserInfo is changed in place and this state carries no data, so the
                        // list must redraw its existing rows to show the change.
                        setState(STATE_REFRESH_LIST);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setState("io_fail");
                        if (throwable != null) {
                            EasyFragmentLogger.printError(throwable);
                        }
                    }
                });
    }
}
