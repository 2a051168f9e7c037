/*
 * A view model for the community screens, covering paged feeds, third-party login, game follow
 * management and the screen recorder's game chooser. Each request first sets a start state, then
 * runs an RxJava chain whose callbacks either pass lists to the base class's paging handlers or
 * store values under binding keys and set a success or fail state. The game chooser combines
 * package lists saved in preferences with a bundled asset of top games and the installed-app map,
 * and caps the list at 15 games plus a trailing ADD_GAME entry. Follow editing keeps its own
 * copies of the loaded games in mAllFollowGameList, and saveGameFollowInfo compares them against
 * the bound list.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.common.manager.AppInstallChecker;
import com.welvitix.android.common.manager.ListDataHelper;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.InstalledAppManager;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.community.apps.InstalledAppLoader;
import com.welvitix.android.module.community.event.LoginInfoHolder;
import com.welvitix.android.module.community.pojo.LoginInfo;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.UserMessage;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.ListFilter;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommunityViewModel extends BaseViewModel {

    public static final String BIND_KEY_LOGIN_DATA = "bind_key_login_data";
    //login state
    public static final String LOGIN_IO_START = "game_login_io_start";
    public static final String LOGIN_IO_SUCCESS = "game_login_io_success";
    public static final String LOGIN_FAIL = "game_login_fail";

    //choose game activity
    public static final String CHOOSE_GAME_IO_START = "choose_game_io_start";
    public static final String CHOOSE_GAME_IO_FAIL = "choose_game_io_fail";
    public static final String CHOOSE_GAME_IO_SUCCESS = "choose_game_io_success";
    public static final String BIND_KEY_CHOOSE_GAME_DATA = "bind_key_choose_game_data";
    public static final String CHOOSE_GAME_RECENTLY_OPEN_SHOW = "choose_game_recently_open_show";
    public static final String CHOOSE_GAME_RECENTLY_OPEN_NONE = "choose_game_recently_open_none";
    public static final String BIND_KEY_CHOOSE_GAME_RECENTLY_DATA = "bind_key_choose_game_recently_data";

    // add game list
    public static final String ADD_GAME_IO_START = "add_game_io_start";
    public static final String ADD_GAME_IO_FAIL = "add_game_io_fail";
    public static final String ADD_GAME_IO_SUCCESS = "add_game_io_success";
    public static final String BIND_KEY_ADD_GAME_DATA = "bind_key_add_game_data";

    // manage game
    public static final String GAME_FOLLOW_SAVE_IO_START = "game_follow_save_io_start";
    public static final String GAME_FOLLOW_SAVE_IO_FAIL = "game_follow_save_io_fail";
    public static final String GAME_FOLLOW_SAVE_IO_SUCCESS = "game_follow_save_io_success";
    /**
     * Holds one clone() of each game from the last game-list load. Per-item edits go here rather
     * than to the bound list, so saveGameFollowInfo can find changes by comparing the two lists
     * position by position.
     */
    private List<Game> mAllFollowGameList;
    /**
     * The games sent by the last successful follow save. It stays null until a save succeeds.
     */
    private List<Game> mChangeFollowStatusList;

    /**
     * Loads one page of daily video posts. Null posts are stripped before the page is handed to
     * the paging handler, and the third-party URLs are parsed only after that.
     */
    public void requestPageDailyList(final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchDailyList(pageIndex, isRefresh).subscribe(new Consumer<List<VideoPost>>() {
            @Override
            public void accept(List<VideoPost> posts) throws Exception {
                // Filtering happens before handleLoadListData so the paging logic only sees the
                // cleaned list.
                ListFilter.removeNullPosts(posts);
                handleLoadListData(pageIndex, isRefresh, posts);
                //缓存视频的数据
                ListDataHelper.parseThirdPartyUrls(posts);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(pageIndex, isRefresh, throwable);
            }
        });
    }

    /**
     * Loads one page of the home feed. Invalid items are removed before paging, and the cleaned
     * list is then cached.
     */
    public void requestPageHome(final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchFeed(pageIndex, isRefresh).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> listItems) throws Exception {
                ListFilter.removeInvalidItems(listItems);
                handleLoadListData(pageIndex, isRefresh, listItems);
                //添加缓存
                ListDataHelper.cacheList(listItems);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(pageIndex, isRefresh, throwable);
            }
        });
    }


    /**
     * Loads one page of the category feed. On page 1 with results, a header item is placed before
     * the server items.
     */
    public void requestPageCategory(final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        ApiService2.fetchFeedMore(pageIndex, isRefresh).subscribe(new Consumer<List<ListItem>>() {
            @Override
            public void accept(List<ListItem> listItems) throws Exception {
                //过滤无效的数据
                ListFilter.removeInvalidItems(listItems);
                List<ListItem> list = new ArrayList<>();

                // The header is added only to a non-empty first page. An empty first page, or any
                // later page, gets just the server items.
                if (1 == pageIndex && !listItems.isEmpty()) {
                    ListItem<String> listItem = new ListItem<>();

                    UserInfo info = UserSession.getUserInfo();
                    if (info != null) {
                        // The header carries the current user's avatar URL as a String, or an
                        // empty string when no user info is held.
                        listItem.data = "" + info.avatarUrl;
                    } else {
                        listItem.data = "";
                    }
                    listItem.type = -9;
                    list.add(listItem);
                }

                list.addAll(listItems);
                handleFollowGameGuideMask(list);
                handleLoadListData(pageIndex, isRefresh, list);
                ListDataHelper.cacheList(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(pageIndex, isRefresh, throwable);
            }
        });
    }

    /**
     * Records that the follow-game guide mask has been shown. This happens only when the guide
     * should still appear and the first item is type 4 holding more than two games. For example, a
     * first item with 3 games saves the flag, but one with 2 games does not.
     */
    private void handleFollowGameGuideMask(List<ListItem> listItems) {
        //如果引导页显示过了就不显示
        if (listItems == null || listItems.isEmpty() || !ActionDispatcher.getInstance().shouldShowGuideMask()) {
            return;
        }
        ListItem listItem = listItems.get(0);
        if (listItem.type == 4) {
            // For type 4 items, data is cast unchecked to a game list.
            List<Game> games = (List<Game>) listItem.data;
            if (games != null && games.size() > 2) {
                SharedPrefsUtil.saveBoolean("key_has_shown_follow_game_guide_mask", true);
            }
        }
    }

    /**
     * Logs in with a third-party source and token on the io scheduler and delivers the result on
     * the main thread. On success the login info is bound, the session id and user are stored, a
     * LoginInfoHolder event is posted, and only then is success signalled.
     */
    public void requestThirdPartyLogin(String source, final String token) {
        setState(LOGIN_IO_START);
        RequestBody body = RequestFactory.typeTokenRequest(source, token);
        ApiManager.getApiService().login(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse<LoginInfo>>() {
                    @Override
                    public void accept(BaseResponse<LoginInfo> baseResponse) throws Exception {
                        LoginInfo info = baseResponse.data;
                        setBindingValue(BIND_KEY_LOGIN_DATA, info);
                        UserSession.setSessionId(info.sessionId);
                        UserSession.setUserInfo(info.user);
                        //通知活动登录成功
                        EventBus.getDefault().post(new LoginInfoHolder(info));
                        setState(LOGIN_IO_SUCCESS);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable is passed with the fail state so the observer can read the
                        // cause.
                        setState(LOGIN_FAIL, throwable);
                        EasyFragmentLogger.error(throwable);
                    }
                });
    }


    /**
     * Loads one page of followable games from the "followGames" field. The games are passed to the
     * paging handler for the shared simple-list key, and the follow copy is rebuilt before that.
     */
    public void getGameList(int page, final boolean refresh) {
        setState("io_start");
        RequestBody body = RequestFactory.pageRequest(page);
        ApiManager.getApiService().fetchGameList(body)
                .compose(JsonResponses.<List<Game>>parseList("followGames", new TypeToken<List<Game>>() {
                }.getType()))
                .doOnNext(new Consumer<List<Game>>() {
                    @Override
                    public void accept(List<Game> games) throws Exception {
                        // gameList comes from getDataListIfRefresh for the simple-list key. The
                        // copies below are built from gameList, not from the raw page.
                        List<Game> gameList = getDataListIfRefresh(games, "bind_key_simple_list_data", refresh);

                        // game follow list 远程数据，用于区别状态是否有变化

                        if (mAllFollowGameList == null) {
                            mAllFollowGameList = new ArrayList<>();
                        } else {
                            mAllFollowGameList.clear();
                        }
                        for (Game tmp : gameList) {
                            mAllFollowGameList.add(tmp.clone());
                        }
                    }
                }).subscribe(new Consumer<List<Game>>() {
            @Override
            public void accept(List<Game> games) throws Exception {
                handleLoadListData(page, refresh, games);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                handleLoadThrowable(page, refresh, throwable);
            }
        });
    }

    /**
     * Changes the status of one game in the copy only, leaving the bound list's status as loaded.
     * Position must be valid in both lists. The debug lines log both statuses before and after the
     * change.
     */
    public void saveSingleGameFollowInfo(int position, int status) {
        List<Game> gameList = (List<Game>) getBindingValue("bind_key_simple_list_data");

        EasyFragmentLogger.debug("gameList = %d,mAllFollowGameList = %d", gameList.get(position).status, mAllFollowGameList.get(position).status);

        mAllFollowGameList.get(position).status = status;
        EasyFragmentLogger.debug("gameList = %d,mAllFollowGameList = %d", gameList.get(position).status, mAllFollowGameList.get(position).status);
    }

    /**
     * Collects every game whose status in the copy differs from the bound list and sends those
     * copies to the server. For example, a bound status of 0 with a copy status of 1 includes that
     * game. The request is sent even when no game differs.
     */
    public void saveGameFollowInfo() {
        setState(GAME_FOLLOW_SAVE_IO_START);
        List<Game> gameList = (List<Game>) getBindingValue("bind_key_simple_list_data");
        int preStatus;
        int currentStatus;
        final List<Game> temp = new ArrayList<>();
        // Only the shared prefix of the two lists is compared, so a size mismatch cannot index
        // past either list.
        int count = Math.min(gameList.size(), mAllFollowGameList.size());
        for (int i = 0; i < count; i++) {
            Game game = gameList.get(i);
            Game remoteData = mAllFollowGameList.get(i);
            preStatus = game.status;
            currentStatus = remoteData.status;
            if (preStatus != currentStatus) {
                // The copy is added rather than the bound game, because the copy holds the new
                // status.
                temp.add(remoteData);
            }
        }
        RequestBody body = RequestFactory.followStatusRequest(temp);
        ApiManager.getApiService().saveGameFollow(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse games) throws Exception {
                        EasyFragmentLogger.debug("saveGameFollowInfo success");
                        // The changed games are published only after the server accepts them, so a
                        // failed save leaves the previous value in place.
                        mChangeFollowStatusList = temp;
                        setState(GAME_FOLLOW_SAVE_IO_SUCCESS);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleThrowableState(throwable, GAME_FOLLOW_SAVE_IO_FAIL);
                    }
                });
    }

    public List<Game> getChangeFollowStatusList() {
        return mChangeFollowStatusList;
    }

    // choose game activity
    public void getScreenRecorderChooseGameList() {
        setState(CHOOSE_GAME_IO_START);
        Gson gson = new Gson();

        List<String> listAddGamePackageNameList = gson.fromJson(SharedPrefsUtil.getString4("key_recently_add_game"), new TypeToken<List<String>>() {
        }.getType());
        // Pruning rewrites the preference, so a removed package stays gone from later loads.
        deleteLocalHistoryIfUninstalled(listAddGamePackageNameList, "key_recently_add_game");
        List<String> recentGamePackagenameList = gson.fromJson(SharedPrefsUtil.getString4("key_recently_open_game"), new TypeToken<List<String>>() {
        }.getType());
        deleteLocalHistoryIfUninstalled(recentGamePackagenameList, "key_recently_open_game");
        // 近期数据处理
        if (listAddGamePackageNameList != null && recentGamePackagenameList != null) {
            // 保证近期的数据没有交集
            listAddGamePackageNameList.removeAll(recentGamePackagenameList);
        }

        int size = listAddGamePackageNameList == null ? 0 : listAddGamePackageNameList.size();
        // For example, 4 added games take the network path and get up to 11 top games. With 15 or
        // more added games, the local list is built from them alone.
        if (size < 15) {
            loadNetGameList(listAddGamePackageNameList, recentGamePackagenameList);
        } else {
            loadLocalGameList(listAddGamePackageNameList, recentGamePackagenameList);
        }
    }

    /**
     * Streams the top games from the asset and keeps those that are installed and not already
     * added. It takes 15 minus the number of added games, wraps them, then inserts the added games
     * ahead of them. On failure it shows only the added games.
     */
    private void loadNetGameList(final List<String> listAddGamePackageNameList, final List<String> recentGamePackagenameList) {
        final int size = listAddGamePackageNameList == null ? 0 : listAddGamePackageNameList.size();
        final int limitCount = size;
        createTopGameObservable().compose(JsonResponses.<List<Game>>parseList("bindGames", new TypeToken<List<Game>>() {
        }.getType()))
                .flatMapIterable(new Function<List<Game>, Iterable<Game>>() {
                    @Override
                    public Iterable<Game> apply(List<Game> games) throws Exception {
                        return games;
                    }
                })
                .filter(new Predicate<Game>() {
                    @Override
                    public boolean test(Game game) throws Exception {
                        return whetherShowSingleTopGame(game, listAddGamePackageNameList);
                    }
                })
                .take(15 - limitCount)
                .map(new Function<Game, ScreenRecorderChooseGame>() {
                    @Override
                    public ScreenRecorderChooseGame apply(Game pojoObject) throws Exception {
                        return new ScreenRecorderChooseGame(2, pojoObject);
                    }
                }).toList().subscribe(new Consumer<List<ScreenRecorderChooseGame>>() {
            @Override
            public void accept(List<ScreenRecorderChooseGame> screenRecorderChooseGameList) throws Exception {
                EasyFragmentLogger.debug("accept %d", screenRecorderChooseGameList.size());

                // Inserts in order at the head so added games lead; a package missing from the app
                // map is skipped.
                int insertIndex = 0;
                // limitCount equals the added list's size, and it is 0 when that list is null. The
                // loop therefore never reads from a null list.
                for (int i = 0; i < limitCount; i++) {
                    String pack = listAddGamePackageNameList.get(i);
                    InstallAPKInfo info = InstalledAppManager.getInstance().getAppMap().get(pack);
                    if (info != null) {
                        screenRecorderChooseGameList.add(insertIndex++, new ScreenRecorderChooseGame(1, info));
                    }
                }
                // ADD_GAME is always appended last, after the games, in the success path.
                screenRecorderChooseGameList.add(ScreenRecorderChooseGame.ADD_GAME);

                // The recent section is set before the main list and its success state.
                setRecentlyOpenGameList(recentGamePackagenameList);
                setBindingValue(BIND_KEY_CHOOSE_GAME_DATA, screenRecorderChooseGameList);
                setState(CHOOSE_GAME_IO_SUCCESS);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                EasyFragmentLogger.error(throwable);
                // 近期数据获取
                setRecentlyOpenGameList(recentGamePackagenameList);

                // On failure only locally added games are shown. ADD_GAME is put first here, and
                // inserting in order at the head places the games ahead of it.
                List<ScreenRecorderChooseGame> screenRecorderChooseGameList = new ArrayList<>();
                screenRecorderChooseGameList.add(ScreenRecorderChooseGame.ADD_GAME);
                int insertIndex = 0;
                // Inserting at the running index keeps the saved order. For example, games A and B
                // land at positions 0 and 1, ahead of ADD_GAME.
                for (int i = 0; i < size; i++) {
                    String string = listAddGamePackageNameList.get(i);
                    InstallAPKInfo info = InstalledAppManager.getInstance().getAppMap().get(string);
                    if (info != null) {
                        screenRecorderChooseGameList.add(insertIndex++, new ScreenRecorderChooseGame(1, info));
                    }
                }

                setBindingValue(BIND_KEY_CHOOSE_GAME_DATA, screenRecorderChooseGameList);
                setState(CHOOSE_GAME_IO_FAIL);
            }
        });
    }

    /**
     * Wraps each stored added package in an entry from the installed-app map, on the io scheduler,
     * and appends ADD_GAME on the main thread. On error the chooser gets only ADD_GAME and the
     * fail state.
     */
    private void loadLocalGameList(final List<String> listAddGamePackageNameList, final List<String> recentGamePackagenameList) {
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> observableEmitter) throws Exception {
                observableEmitter.onNext(listAddGamePackageNameList);
                observableEmitter.onComplete();
            }
        }).map(new Function<List<String>, List<ScreenRecorderChooseGame>>() {
            @Override
            public List<ScreenRecorderChooseGame> apply(List<String> strings) throws Exception {
                List<ScreenRecorderChooseGame> screenRecorderChooseGames = new ArrayList<>();
                HashMap<String, InstallAPKInfo> hashMap = InstalledAppManager.getInstance().getAppMap();
                for (String packagename : strings) {
                    // Each package gets an entry even when the map has no info for it, so the
                    // result keeps one entry per stored package.
                    screenRecorderChooseGames.add(new ScreenRecorderChooseGame(1, hashMap.get(packagename)));
                }
                return screenRecorderChooseGames;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ScreenRecorderChooseGame>>() {
            @Override
            public void accept(List<ScreenRecorderChooseGame> screenRecorderChooseGameList) throws Exception {
                EasyFragmentLogger.debug("accept %d", screenRecorderChooseGameList.size());
                screenRecorderChooseGameList.add(ScreenRecorderChooseGame.ADD_GAME);
                setRecentlyOpenGameList(recentGamePackagenameList);
                setBindingValue(BIND_KEY_CHOOSE_GAME_DATA, screenRecorderChooseGameList);
                setState(CHOOSE_GAME_IO_SUCCESS);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                EasyFragmentLogger.error(throwable);
                List<ScreenRecorderChooseGame> screenRecorderChooseGameList = new ArrayList<>();
                screenRecorderChooseGameList.add(ScreenRecorderChooseGame.ADD_GAME);
                setBindingValue(BIND_KEY_CHOOSE_GAME_DATA, screenRecorderChooseGameList);
                setState(CHOOSE_GAME_IO_FAIL);
            }
        });
    }

    /**
     * Returns the asset's top-game response. When the installed-app map is empty, the response is
     * zipped with a fresh installed-app load, so it is emitted only after the loader emits. The
     * loaded list itself is discarded, and only the asset response passes through.
     */
    private Observable<BaseResponse<JsonObject>> createTopGameObservable() {
        Observable<BaseResponse<JsonObject>> observable;
        if (InstalledAppManager.getInstance().getAppMap().size() == 0) {
            InstalledAppLoader appLoader = new InstalledAppLoader();
            observable = Observable.zip(getTopGameListFromAssets(), appLoader.loadInstalledApps(AppContextProvider.getContext()), new BiFunction<BaseResponse<JsonObject>, List<InstallAPKInfo>, BaseResponse<JsonObject>>() {
                @Override
                public BaseResponse<JsonObject> apply(BaseResponse<JsonObject> toparrayBaseResponse, List<InstallAPKInfo> doObserver) throws Exception {
                    return toparrayBaseResponse;
                }
            });

        } else {
            observable = getTopGameListFromAssets();
        }
        return observable;
    }

    /**
     * Fills the "recently opened" section from the given packages, looking each one up in the
     * installed-app map. The SHOW state is set before the data is bound. A null or empty list sets
     * only the NONE state and leaves any earlier bound value untouched.
     */
    private void setRecentlyOpenGameList(List<String> recentGamePackagenameList) {
        List<ScreenRecorderChooseGame> recentGameList;
        if (recentGamePackagenameList != null && !recentGamePackagenameList.isEmpty()) {
            recentGameList = new ArrayList<>();
            HashMap<String, InstallAPKInfo> appMap = InstalledAppManager.getInstance().getAppMap();
            for (String packageName : recentGamePackagenameList) {
                recentGameList.add(new ScreenRecorderChooseGame(1, appMap.get(packageName)));
            }
            setState(CHOOSE_GAME_RECENTLY_OPEN_SHOW);
            setBindingValue(BIND_KEY_CHOOSE_GAME_RECENTLY_DATA, recentGameList);
        } else {
            setState(CHOOSE_GAME_RECENTLY_OPEN_NONE);
        }
    }

    //近期使用的游戏被卸载后从记录中移除，并更新SP文件
    private void deleteLocalHistoryIfUninstalled(List<String> list, String sharedPreferencesKey) {
        if (!ListUtils.isListEmpty(list)) {
            Gson gson = new Gson();
            long l1 = System.currentTimeMillis();
            // An iterator is used so entries can be removed during traversal without a
            // ConcurrentModificationException.
            for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                String packageName = iterator.next();
                if (!AppInstallChecker.isInstalled(AppContextProvider.getContext(), packageName)) {
                    iterator.remove();
                }
            }
            EasyFragmentLogger.debug("%s has %d duration = %d", sharedPreferencesKey, list.size(), System.currentTimeMillis() - l1);
            SharedPrefsUtil.saveString(sharedPreferencesKey, gson.toJson(list));
            EasyFragmentLogger.debug("%s has %d duration = %d", sharedPreferencesKey, list.size(), System.currentTimeMillis() - l1);
        }
    }

    /**
     * Builds a cold observable that reads and parses the bundled top-game asset on each subscribe.
     * Both the chooser and the white-list source call it, and each subscription rereads the file.
     */
    private Observable<BaseResponse<JsonObject>> getTopGameListFromAssets() {
        Observable<BaseResponse<JsonObject>> result = Observable.create(new ObservableOnSubscribe<BaseResponse<JsonObject>>() {
            @Override
            public void subscribe(ObservableEmitter<BaseResponse<JsonObject>> emitter) throws Exception {
                String assetName = "relateGameList.json";
                String json = AssetReader.readAsset(AppContextProvider.getContext(), assetName);
                // An empty or missing asset text becomes an error rather than an empty response,
                // so downstream chains take their failure path.
                if (TextUtils.isEmpty(json)) {
                    emitter.onError(new NullPointerException("load json failed"));
                } else {
                    BaseResponse<JsonObject> response = JsonParser2.getInstance().fromJson(json, new TypeToken<BaseResponse<JsonObject>>() {
                    }.getType());
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            }
        });
        return result;
    }

    /**
     * A top game is shown only when its package is installed and not in the added list. A null
     * added list counts as not added.
     */
    private boolean whetherShowSingleTopGame(final Game pojoObject, List<String> listGamePackageNameList) {
        String packageName = pojoObject.packageName;
        //判断是否已安装
        boolean isInstalled = AppInstallChecker.isInstalled(MainApplication.getContext(), packageName);
        //是否未在近期中出现
        boolean isAddRecent =!(listGamePackageNameList != null && listGamePackageNameList.contains(packageName));
        return  isInstalled &&isAddRecent;
    }

    /**
     * Lists installed apps that are not already in the given chooser list, for the add-game
     * screen. Existing entries are keyed by package name. Game-typed entries use the game's
     * package, local-typed entries use the installed app's package, and entries of any other type,
     * such as ADD_GAME, are ignored.
     */
    public void getInstallAppList(List<ScreenRecorderChooseGame> screenRecorderChooseGameList) {
        setState(ADD_GAME_IO_START);
        final Map<String, ScreenRecorderChooseGame> pojoObjectMap = new HashMap<>();
        if (screenRecorderChooseGameList != null) {
            for (ScreenRecorderChooseGame screenRecorderChooseGame : screenRecorderChooseGameList) {
                if (screenRecorderChooseGame.type == ScreenRecorderChooseGame.TYPE_FROM_GAME) {
                    pojoObjectMap.put(screenRecorderChooseGame.game.packageName, screenRecorderChooseGame);
                } else if (screenRecorderChooseGame.type
                        == ScreenRecorderChooseGame.TYPE_FROM_LOCAL) {
                    pojoObjectMap.put(screenRecorderChooseGame.installAPKInfo.packageName, screenRecorderChooseGame);
                }
            }
        }

        InstalledAppManager.getInstance().getInstalledAppsObservable()
                .flatMapIterable(new Function<List<InstallAPKInfo>, Iterable<InstallAPKInfo>>() {
            @Override
            public Iterable<InstallAPKInfo> apply(List<InstallAPKInfo> list) throws Exception {
                return list;
            }
        }).filter(new Predicate<InstallAPKInfo>() {
            @Override
            public boolean test(InstallAPKInfo installAPKInfo) throws Exception {
                return !pojoObjectMap.containsKey(installAPKInfo.packageName);
            }
        }).map(new Function<InstallAPKInfo, ScreenRecorderChooseGame>() {
            @Override
            public ScreenRecorderChooseGame apply(final InstallAPKInfo appInfo) throws Exception {
                return new ScreenRecorderChooseGame(1, appInfo);
            }
        }).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ScreenRecorderChooseGame>>() {
            @Override
            public void accept(List<ScreenRecorderChooseGame> screenRecorderChooseGameList) throws Exception {
                setBindingValue(BIND_KEY_ADD_GAME_DATA, screenRecorderChooseGameList);
                setState(ADD_GAME_IO_SUCCESS);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                EasyFragmentLogger.error(throwable);
                setState(ADD_GAME_IO_FAIL);
            }
        });
    }

    /**
     * Puts a newly picked game at the head of the bound chooser list. When the list already holds
     * 15 games, the last one is dropped first. For example, 15 games plus ADD_GAME become 14
     * games, then the new game makes 15, and ADD_GAME is re-appended at the end. The bound value
     * must be an ArrayList, because it is cast to one.
     */
    public void addScreenRecorderChooseGameList(ScreenRecorderChooseGame screenRecorderChooseGame) {
        ArrayList<ScreenRecorderChooseGame> data = (ArrayList<ScreenRecorderChooseGame>) getBindingValue(BIND_KEY_CHOOSE_GAME_DATA);
        // Removing ADD_GAME first means the size check counts only games and keeps ADD_GAME out of
        // index 14.
        data.remove(ScreenRecorderChooseGame.ADD_GAME);
        int size = data.size();
        if (size == 15) {
            data.remove(14);
        }
        data.add(0, screenRecorderChooseGame);
        data.add(ScreenRecorderChooseGame.ADD_GAME);
        setBindingValue(BIND_KEY_CHOOSE_GAME_DATA, data);
    }

    /**
     * Loads one page of user notices from the "eventList" field and passes it to the paging
     * handler.
     */
    public void requestNoticeList(final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        RequestBody body = RequestFactory.pageRequest(pageIndex);
        ApiManager.getApiService().fetchNotices(body)
                .compose(JsonResponses.<List<UserMessage>>parseList("eventList", new TypeToken<List<UserMessage>>() {
                }.getType()))
                .subscribe(new Consumer<List<UserMessage>>() {
                    @Override
                    public void accept(List<UserMessage> messages) throws Exception {
                        handleLoadListData(pageIndex, isRefresh, messages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleLoadThrowable(pageIndex, isRefresh, throwable);
                    }
                });
    }

    /**
     * Builds the add-game list from four package sources: recently opened, recently uploaded, the
     * asset white list, and all installed apps. Duplicates are removed, and only installed
     * packages with info in the installed-app map are kept. The list is delivered on the main
     * thread.
     */
    public void getInstalledAppsWithSort() {
        setState(ADD_GAME_IO_START);

        Observable<String> recentOpenGame = getRecentlyKeyGameObservable("key_recently_open_game");
        Observable<String> recentUploadGame = getRecentlyKeyGameObservable("key_recently_upload_game");
        Observable<String> whiteList = getWhiteListGameObservable();
        Observable<String> installedApps = getInstalledAppsObservable();
        // Merge subscribes to the sources in the order given, and distinct keeps only the first
        // appearance of each package. A package already emitted by an earlier source is therefore
        // not repeated when a later source reaches it.
        Observable.merge(recentOpenGame, recentUploadGame, whiteList, installedApps).subscribeOn(Schedulers.io())
                .distinct()
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) throws Exception {
                        boolean installed = AppInstallChecker.isInstalled(AppContextProvider.getContext(), s);
                        EasyFragmentLogger.debug("%s---%b", s, installed);
                        return installed;
                    }
                })
                .toList()
                .map(new Function<List<String>, List<ScreenRecorderChooseGame>>() {
                    @Override
                    public List<ScreenRecorderChooseGame> apply(List<String> list) throws Exception {
                        HashMap<String, InstallAPKInfo> appInfoHashMap = InstalledAppManager.getInstance().getAppMap();
                        List<ScreenRecorderChooseGame> screenRecorderChooseGames = new ArrayList<>();
                        for (String packageName : list) {
                            InstallAPKInfo info = appInfoHashMap.get(packageName);
                            if (info != null) {
                                screenRecorderChooseGames.add(new ScreenRecorderChooseGame(1, info));
                            }
                        }
                        return screenRecorderChooseGames;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ScreenRecorderChooseGame>>() {
                    @Override
                    public void accept(List<ScreenRecorderChooseGame> screenRecorderChooseGameList) throws Exception {
                        setBindingValue(BIND_KEY_ADD_GAME_DATA, screenRecorderChooseGameList);
                        setState(ADD_GAME_IO_SUCCESS);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setState(ADD_GAME_IO_FAIL);
                    }
                });
    }

    /**
     * Emits each package name stored as a JSON list under the key. A missing or empty preference
     * yields an empty observable, so merge still completes.
     */
    private Observable<String> getRecentlyKeyGameObservable(String key) {
        Observable<String> recentOpenGame;
        Gson gson = new Gson();
        String value = SharedPrefsUtil.getString4(key);
        if (TextUtils.isEmpty(value)) {
            EasyFragmentLogger.debug("%s don't have  app..", key);
            recentOpenGame = Observable.empty();
        } else {
            List<String> list = gson.fromJson(value, new TypeToken<List<String>>() {
            }.getType());
            EasyFragmentLogger.debug("%s has these app : [%s]", key, list);
            recentOpenGame = Observable.fromIterable(list);
        }
        return recentOpenGame;
    }

    /**
     * Flattens the installed-app list into a stream of package names.
     */
    private Observable<String> getInstalledAppsObservable() {
        return InstalledAppManager.getInstance().getInstalledAppsObservable().flatMap(new Function<List<InstallAPKInfo>, ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> apply(List<InstallAPKInfo> list) throws Exception {
                List<String> stringList = new ArrayList<>();
                for (InstallAPKInfo installAPKInfo : list) {
                    stringList.add(installAPKInfo.packageName);
                }
                return Observable.fromIterable(stringList);
            }
        });
    }

    /**
     * Emits the package names of the asset's top games, skipping null games and blank package
     * names.
     */
    private Observable<String> getWhiteListGameObservable() {
        return getTopGameListFromAssets().compose(JsonResponses.<List<Game>>parseList("bindGames", new TypeToken<List<Game>>() {
        }.getType())).flatMap(new Function<List<Game>, ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> apply(List<Game> games) throws Exception {
                List<String> list = new ArrayList<>();
                for (Game game : games) {
                    if (game != null && !TextUtils.isEmpty(game.packageName)) {
                        list.add(game.packageName);
                    }
                }
                EasyFragmentLogger.debug("WhiteList has these app : [%s]", list);
                return Observable.fromIterable(list);
            }
        });
    }
}
