/*
 * Lists installed apps in a four-column grid so the user can add one to the recording game
 * chooser. setupViews reads the shown list and the sort mode from the arguments. loadData binds
 * the grid and the io observers, and setupListeners asks the view model for the list through
 * initStatSubCt. Tapping an app records it as recently added, hides this screen and posts a
 * ChosenGameHolder over EventBus, which ScreenRecordChooseGameView receives.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.RecentGameRecorder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.module.community.event.ChosenGameHolder;
import com.welvitix.android.module.community.pojo.ScreenRecorderChooseGame;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.items.ScreenRecorderChooseGameBinder;

import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.EventBus;

@FragmentLayout(value = R.layout.fragment_screen_recorder_install, containerId = R.id.easyfragment_contrib_layout_content_container)
public class ScreenRecorderInstallView extends BaseView<CommunityViewModel> {
    @BindViewId(R.id.rv_install_app)
    RecyclerView installAppList;

    RecyclerBinder<ScreenRecorderChooseGame> installAdapter;
    List<ScreenRecorderChooseGame> installedGames;
    /**
     * 0 builds the list from installedGames; any other value loads all installed apps through the
     * sorting call.
     */
    private int sortType = 0;

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void setupViews() {
        installedGames = getArgumentsSafe().getParcelableArrayList("arg_shown_list");
        // A missing sort argument falls back to 0, the installedGames path.
        sortType = getArgumentsSafe().getInt("arg_sort", 0);
    }

    @Override
    protected void loadData() {
        setTitle(R.string.add_game);
        presenter.bindData("bind_key_add_game_data", buildInstallList());
        bindIoEvents();
    }

    @Override
    protected void setupListeners() {
        initStatSubCt();
    }

    @Override
    protected void onAfterShown() {
    }

    private void initStatSubCt() {
        if (sortType == 0) {
            presenter.getViewModel().getInstallAppList(installedGames);

        } else {
            presenter.getViewModel().getInstalledAppsWithSort();
        }
    }

    private RecyclerBinder buildInstallList() {
        GridLayoutManager installManager = new GridLayoutManager(getContext(), 4);
        installAdapter = new RecyclerBinder.Builder<ScreenRecorderChooseGame>()
                .setRecyclerView(installAppList)
                .setLayoutManager(installManager)
                .addItemBinder(new ScreenRecorderChooseGameBinder(getContext()))
                .setClickListener(new RecyclerBinder.ItemClickListener<ScreenRecorderChooseGame>() {
                    @Override
                    public void onClick(View view, ScreenRecorderChooseGame item, int position) {
                        // Recorded under key_recently_add_game, separate from the recent-open key
                        // the choose screen uses, before this screen hides and posts the pick.
                        RecentGameRecorder.record(item.installAPKInfo.packageName, "key_recently_add_game", 15);
                        hide(true);
                        // ScreenRecordChooseGameView receives this event and passes the game to
                        // its view model.
                        EventBus.getDefault().post(new ChosenGameHolder(item));
                    }
                })
                .build();
        return installAdapter;
    }

    private void bindIoEvents() {
        presenter.observe("add_game_io_start",
                "add_game_io_success",
                "add_game_io_fail")
                .subscribe((k, v) -> {
                    // Success shows the content, fail only hides the loading view, and start shows
                    // loading.
                    if ("add_game_io_success".equals(k)) {

                        installAdapter.setEnabled(false);
                        showContent();
                    } else if ("add_game_io_fail".equals(k)) {
                        hideLoading();
                    } else if ("add_game_io_start".equals(k)) {
                        showLoading();
                    }
                });
    }
}
