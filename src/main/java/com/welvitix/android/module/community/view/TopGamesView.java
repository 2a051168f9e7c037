/*
 * Shows a paged list of top games for the source id passed as a string argument. setupViews parses
 * that id, loadData builds the list and header and binds the view model's list data and load state
 * to the FooterLoader, and setupListeners asks for page 1. Pull-to-refresh, footer paging and
 * reloadOnShow all go through requestPage into TopGamesModel.requestTopGames. Taps on either
 * registered item type open the game detail screen.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.manager.HeaderView;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.vm.TopGamesModel;
import com.welvitix.android.support.items.GameItem;
import com.welvitix.android.support.items.TopGamesItem;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_top_games, container = R.id.easyfragment_contrib_layout_content_container)
public class TopGamesView extends BaseView<TopGamesModel> {

    @BindViewId(id = R.id.rv_top_games)
    private RecyclerView recyclerView;
    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private FooterLoader<ListItem> adapter;
    private HeaderView headerView;
    private int sourceId;

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    public String getStatPageName() {
        return "game_top_special";
    }

    @Override
    public boolean canSwipeToHide() {
        return true;
    }

    @Override
    protected void setupViews() {
        String sourceIdString = getArgumentsSafe().getString("source_id");
        // Only a non-empty digits-only string is parsed, so sourceId stays 0 when the argument is
        // not numeric.
        if (!TextUtils.isEmpty(sourceIdString) && TextUtils.isDigitsOnly(sourceIdString)) {
            sourceId = Integer.valueOf(sourceIdString);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // setupList has to run first, because it creates the adapter that lines below read through
        // getPresenter and bindLoadState.
        setupList();
        headerView = new HeaderView(this);
        headerView.setTitle(R.string.top_games);
        recyclerView.setTag(R.id.special_title, getEasyFragmentActivity().getResources().getString(R.string.top_games));
        // The id is stored as an Integer tag. It is 0 when the argument was missing or not
        // digits-only.
        recyclerView.setTag(R.id.special_id, sourceId);
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        // The first load is page 1 without the refresh flag. reloadOnShow sends the same request
        // each time the view is shown again.
        requestPage(sourceId, 1, false);
    }

    @Override
    protected void onAfterShown() {
        // A pull first disables the footer adapter, then asks for page 1 with isRefresh true. This
        // way the model can tell a refresh apart from a normal first load.
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            requestPage(sourceId, 1, true);
        });
        // headerView is created in loadData, so this call depends on loadData having run before
        // onAfterShown. The header gets 120 dp of padding.
        headerView.bindRecyclerView(recyclerView, new HeaderView.HeaderPadding(ScreenUtil.dpToPx(120.0F)));
    }

    /**
     * The int sourceId is widened to long here. The caller's page number is passed through
     * unchanged.
     */
    private void requestPage(long special_id, int page, boolean isRefresh) {
        presenter.getViewModel().requestTopGames(special_id, page, isRefresh);
    }

    private void setupList() {
        // The gap function returns 0 for position 0 and 1 dp for every later position, so nothing
        // is drawn above the first row. The number 8 and the colour are passed straight to
        // SpaceItemDecoration.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration), 8, (index, position) -> position == 0 ? 0 : ScreenUtil.dpToPx(1.0F));
        // 12 dp insets on the left and right only, with none on the top or bottom.
        spaceItemDecoration.setInsets(ScreenUtil.dpToPx(12.0F), 0, ScreenUtil.dpToPx(12.0F), 0);
        adapter = new FooterLoader<>();
        RefreshView refreshView = new RefreshView(getContext());
        refreshView.setMarginTop(ScreenUtil.dpToPx(10.0F));
        // The footer's load callback ignores the state argument and requests the given page as a
        // normal, non-refresh load.
        adapter.createWithListener(getEasyFragmentActivity(), (page, state) -> requestPage(sourceId, page, false)
                , builder -> builder.setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getContext()))
                        .addHeader(refreshView, true)
                        .addItem(new GameItem(getStatPageName(), 1, this::showAllGameById))
                        .addItem(new TopGamesItem(getStatPageName(), this::showAllGameByName))
                        .addItemDecoration(spaceItemDecoration)
        );
    }

    /**
     * The clicked view is unused, and this handler does the same thing as showAllGameByName. Both
     * pass null as the third argument to showGameDetail.
     */
    private void showAllGameById(View v, Game game) {
        CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, null);
    }

    private void showAllGameByName(Game game) {
        CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, null);
    }

    @Override
    protected void reloadOnShow() {
        super.reloadOnShow();
        requestPage(sourceId, 1, false);
    }

    @Override
    protected void releaseView() {
        super.releaseView();
    }
}
