/*
 * Shows a special topic's game list. setupViews reads source_id from the arguments, loadData binds
 * the toolbar title through HeaderView, and the FooterLoader shows game rows plus a
 * SpecialHeadBinder row. Pages are requested from GameSpecialsModel on first load, reload, refresh
 * and scroll. bindHeader picks header padding based on whether the model has a banner, and tags
 * the RecyclerView with the title and id.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.manager.HeaderView;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.vm.GameSpecialsModel;
import com.welvitix.android.support.items.GameItem;
import com.welvitix.android.support.items.SpecialHeadBinder;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_topic_games, container = R.id.easyfragment_contrib_layout_content_container)
public class GameSpecialsView extends BaseView<GameSpecialsModel> {

    @BindViewId(R.id.rv_topic_games)
    private RecyclerView recyclerView;
    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    private FooterLoader<ListItem> adapter;
    /**
     * Stays 0 unless source_id is non-empty and all digits. For example, "42" gives 42, while "4a"
     * or a missing value leaves 0.
     */
    private int sourceId;
    private HeaderView headerHelper;

    @Override
    public String getStatPageName() {
        return "game_special";
    }

    @Override
    public boolean canSwipeToHide() {
        return true;
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void setupViews() {
        String source = getArgumentsSafe().getString("source_id");
        if (!TextUtils.isEmpty(source) && TextUtils.isDigitsOnly(source)) {
            sourceId = Integer.valueOf(source);
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        // bindHeader dereferences headerHelper, so it relies on loadData having created it here.
        headerHelper = new HeaderView(this);
        presenter.bind("view_toolbar_title", headerHelper.getTitleBar());
        initRecyclerView();
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        // The first page is cursor 1, sent as a normal load.
        requestSpecials(sourceId, 1, false);
    }

    @Override
    protected void onAfterShown() {
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            // Refresh calls the view model directly with refresh true; every other path goes
            // through requestSpecials with false.
            presenter.getViewModel().getGameSpecialsList(sourceId, 1, true);
        });
    }

    @Override
    protected void bindHeader() {
        super.bindHeader();
        // Without a banner no padding is passed; with one, the header gets 100dp of padding.
        if (!presenter.getViewModel().hasBanner()) {
            headerHelper.bindRecyclerView(recyclerView, null);
        } else {
            headerHelper.bindRecyclerView(recyclerView, new HeaderView.HeaderPadding(ScreenUtil.dpToPx(100.0F)));
        }
        // The RecyclerView carries the toolbar title binding value and sourceId as tags for code
        // that reads them from the view.
        recyclerView.setTag(R.id.special_title, presenter.getViewModel().getBindingValue("view_toolbar_title"));
        recyclerView.setTag(R.id.special_id, sourceId);
    }

    /**
     * sourceId is an int here and is widened to long for topicId.
     */
    private void requestSpecials(long topicId, int cid, boolean isRefresh) {
        presenter.getViewModel().getGameSpecialsList(topicId, cid, isRefresh);
    }

    private void initRecyclerView() {
        SpaceItemDecoration decoration =
                new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration),
                        8, (index, position) -> {
                    // Position 0, the refresh header, gets no divider; every other row gets 1dp,
                    // inset 12dp on the left and right.
                    if (position == 0) {
                        return 0;
                    }
                    return ScreenUtil.dpToPx(1.0F);
                });
        decoration.setInsets(ScreenUtil.dpToPx(12.0F), 0, ScreenUtil.dpToPx(12.0F), 0);
        adapter = new FooterLoader<>();
        // Two load-more paths: the listener ignores its refresh flag, and the scroll callback
        // first sets adapter state 1. Both request the adapter's cursor with refresh false.
        adapter.createWithListener(getEasyFragmentActivity(),
                (cursor, refresh) -> requestSpecials(sourceId, cursor, false),
                builder -> builder
                        .setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getContext()))
                        .setHeader(new RefreshView(getContext()), true)
                        .addItemBinder(new GameItem(getStatPageName(), (view, game) -> CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, null)))
                        .setItemDecoration(decoration)
                        .addItemBinder(new SpecialHeadBinder())
                        .setScrollCallback(cursor -> {
                            adapter.setState(1);
                            requestSpecials(sourceId, cursor, false);
                        })
        );
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // After the base reload, the list starts again from page 1.
        requestSpecials(sourceId, 1, false);
    }
}
