/*
 * Shows the game chooser for screen recording, with a four-column grid of recommended games and a
 * grid of recently opened ones. initView binds both grids and subscribes to the view model's io
 * keys, and initData asks the view model to load the list. Picking a game saves its package,
 * initialises the recorder, launches the game and opens the clear-memory page after a delay. The
 * add tile opens ScreenRecorderInstallView, whose pick comes back here as a ChosenGameHolder event
 * over EventBus. That bus registration lasts from initActions until onDestroy.
 */
package com.welvitix.android.module.community.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.AppInstallChecker;
import com.welvitix.android.common.manager.RecentGameRecorder;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.pojo.InstallAPKInfo;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.event.ChosenGameHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.items.ScreenRecorderChooseGameBinder;
import com.welvitix.android.support.record.RecordController;

import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@DialogLayout(R.layout.fragment_screen_recorder_choose_game)
public class ScreenRecordChooseGameView extends SimpleBaseView<CommunityViewModel> {
    @BindViewId(R.id.rv_recommend_game)
    RecyclerView recommendGameList;
    @BindViewId(R.id.rv_recently_game)
    RecyclerView recentlyGameList;
    @BindViewId(R.id.layout_recently_open)
    View recentlyOpenLayout;

    /**
     * Kept as a field so the io-event handler can reach the recommended grid's binder.
     */
    private RecyclerBinder<ScreenRecorderChooseGame> chooseGameAdapter;
    private RecyclerBinder<ScreenRecorderChooseGame> recentlyAdapter;

    @Override
    public String getPageAlias() {
        return "record_choose_game";
    }

    @Override
    public boolean onBackPressed() {
        hide(false);
        return true;
    }

    /**
     * when this view shown remove the {@link RecordStartView} and {@link FloatGuideView} views
     */
    @Override
    public void onShown() {
        // Index count-2 is the fragment directly under this one. With three fragments it checks
        // index 1; with a single fragment the index is -1 and nothing is removed.
        int startIndex = getEasyFragmentManager().getFragmentCount() - 2;
        if (startIndex >= 0) {
            EasyFragment view = getEasyFragmentManager().getFragmentAt(startIndex);
            // Only the record start and float guide screens are dropped, so back from here does
            // not return to them; any other fragment stays.
            if (view instanceof RecordStartView || view instanceof FloatGuideView) {
                getEasyFragmentManager().removeAt(startIndex);
            }
        }

        super.onShown();
    }

    @Override
    protected void getArgs() {
    }

    @Override
    protected void initView() {
        // The click handler below reads the shown list back through the same choose-game key.
        $.bindData("bind_key_choose_game_data", buildChooseGameList());
        $.bindData("bind_key_choose_game_recently_data", buildRecentlyList());

        // Observers are attached here so the start, success and failure events from the load in
        // initData are handled.
        bindIoEvents();
    }

    @Override
    protected void initData() {
        loadGameList();
    }

    @Override
    protected void initActions() {
        $.setClickListener(R.id.iv_close, v -> {
            hide(false);
        });

        // Paired with the unregister in onDestroy; it lets the install screen's ChosenGameHolder
        // posts reach onScreenRecorderAddGameEvent.
        EventBus.getDefault().register(this);
    }

    /**
     * load the list
     */
    private void loadGameList() {
        $.getViewModel().getScreenRecorderChooseGameList();
    }

    /**
     * add game list
     *
     * @param event add game event
     */
    @Subscribe
    public void onScreenRecorderAddGameEvent(ChosenGameHolder event) {
        EasyFragmentLogger.log("onScreenRecorderAddGameEvent--" + event.game);
        ScreenRecorderChooseGame game = event.game;
        // The event comes from ScreenRecorderInstallView after a tap on an installed app there;
        // the game is passed on to the view model.
        $.getViewModel().addScreenRecorderChooseGameList(game);
    }

    private RecyclerBinder buildChooseGameList() {
        GridLayoutManager chooseGameManager = new GridLayoutManager(getContext(), 4);
        chooseGameAdapter = new RecyclerBinder.Builder<ScreenRecorderChooseGame>()
                .setRecyclerView(recommendGameList)
                .setLayoutManager(chooseGameManager)
                .addItemBinder(new ScreenRecorderChooseGameBinder(getContext()))
                .setClickListener((v, item, position) -> {
                    // Three item types are handled. The add tile opens the install picker, while
                    // local and catalogue games are launched and recorded as recently opened; any
                    // other type does nothing.
                    int type = item.type;
                    if (ScreenRecorderChooseGame.TYPE_ADD_GAME == type) {
                        // The list currently bound under the choose-game key is passed to the
                        // install screen navigator along with a 0.
                        ArrayList<ScreenRecorderChooseGame> shownList = (ArrayList<ScreenRecorderChooseGame>) $.getValue("bind_key_choose_game_data");
                        EasyFragmentLogger.log("shownList " + shownList);
                        CommunityNavigator.showScreenRecorderInstall(getEasyFragmentActivity(), 0, shownList);
                        ViewTracker.getPageRecord("click").setPage("record_choose_game").setAction("add").send();
                    } else if (ScreenRecorderChooseGame.TYPE_FROM_LOCAL == type) {
                        InstallAPKInfo installAPKInfo = item.installAPKInfo;
                        openGame(installAPKInfo.packageName);
                        // Recorded under the same key as clicks in the recent grid, so both grids
                        // feed one recent-open history.
                        RecentGameRecorder.record(installAPKInfo.packageName, "key_recently_open_game", 4);
                        ViewTracker.getPageRecord("click").setPage("record_choose_game").setAction("hot").send();
                    } else if (ScreenRecorderChooseGame.TYPE_FROM_GAME == type) {
                        Game game = item.game;
                        openGame(game.packageName);
                        RecentGameRecorder.record(game.packageName, "key_recently_open_game", 4);
                        ViewTracker.getPageRecord("click").setPage("record_choose_game").setAction("hot").send();
                    }
                })
                .build();
        return chooseGameAdapter;
    }

    private RecyclerBinder buildRecentlyList() {
        GridLayoutManager recentlyManager = new GridLayoutManager(getContext(), 4);
        recentlyAdapter = new RecyclerBinder.Builder<ScreenRecorderChooseGame>()
                .setRecyclerView(recentlyGameList)
                .setLayoutManager(recentlyManager)
                .addItemBinder(new ScreenRecorderChooseGameBinder(getContext()))
                .setClickListener((v, item, position) -> {
                    int type = item.type;
                    // Only local installs with package info respond here; other types and a null
                    // info are ignored.
                    if (ScreenRecorderChooseGame.TYPE_FROM_LOCAL == type) {
                        InstallAPKInfo installAPKInfo = item.installAPKInfo;
                        if (installAPKInfo != null) {
                            RecentGameRecorder.record(installAPKInfo.packageName, "key_recently_open_game", 4);
                            openGame(installAPKInfo.packageName);
                            ViewTracker.getPageRecord("click").setPage("record_choose_game").setAction("recent").send();
                        }
                    }
                })
                .build();
        return recentlyAdapter;
    }

    private void bindIoEvents() {
        // Handles five keys. Start, success and fail drive the loading view, and the two
        // recently-open keys show or hide the recent section.
        $.observe("choose_game_io_start",
                "choose_game_io_success",
                "choose_game_io_fail",
                "choose_game_recently_open_show",
                "choose_game_recently_open_none")
                .subscribe((key, value) -> {
                    if ("choose_game_io_success".equals(key)) {
                        chooseGameAdapter.setEnabled(false);
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    } else if ("choose_game_io_fail".equals(key)) {
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    } else if ("choose_game_io_start".equals(key)) {
                        LoadingViews.releaseActivity(getEasyFragmentActivity());
                    } else if ("choose_game_recently_open_show".equals(key)) {
                        recentlyOpenLayout.setVisibility(View.VISIBLE);
                    } else if ("choose_game_recently_open_none".equals(key)) {
                        recentlyOpenLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * open game by package name and start record
     */
    private void openGame(String pkg) {
        // 21 is the same Lollipop floor that startRecord checks; below it only a toast appears.
        if (Build.VERSION.SDK_INT >= 21) {
            // The package is saved under key_record_game and the record controller initialised
            // before the game is launched.
            SharedPrefsUtil.saveString("key_record_game", pkg);
            RecordController.getInstance().init(MainApplication.getContext());
            AppInstallChecker.launchApp(getContext(), pkg);
            // The clear-memory page opens 2000 ms after the launch call, through postDelaySafe
            // rather than at once.
            postDelaySafe(() -> CommunityNavigator.openClearMemory((Context) getEasyFragmentActivity(), 1), 2000L);
        } else {
            ToastUtils.showToast(R.string.record_fail_by_api_version);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initActions, so the bus stops delivering events to this view
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
