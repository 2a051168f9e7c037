/*
 * Lists the games of one category in a vertical list with pull-to-refresh and paged loading from
 * GameCategoryModel. setupViews resolves categoryId from the arguments, and loadData binds the
 * toolbar title and the list adapter. The first load, refresh, reload and load-more all request
 * pages through requestCategoryGames. bindHeader tags the RecyclerView with the title and category
 * id.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.ToolbarBinder;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.vm.GameCategoryModel;
import com.welvitix.android.support.items.GameItem;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_normal_games, container = R.id.easyfragment_contrib_layout_content_container)
public class GamesCategoryView extends BaseView<GameCategoryModel> {

    @BindViewId(R.id.rv_normal_games)
    RecyclerView recyclerView;

    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    private FooterLoader<ListItem> adapter;
    private int categoryId;

    @Override
    public String getStatPageName() {
        return "game_category";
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
        String id = getArgumentsSafe().getString("category_id");
        if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
            categoryId = Integer.valueOf(id);
        }
        // Order matters: the int argument overrides the parsed string, and the parsed value is
        // getInt's default. Example: "category_id" "7" with no int gives 7; an int of 9 gives 9
        // either way; neither present gives 0.
        categoryId = getArgumentsSafe().getInt("key_game_category_id", categoryId);
    }

    @Override
    protected void loadData() {
        setSwipeRefresh(true);
        presenter.bind("view_toolbar_title", new ToolbarBinder(getToolbarTitleView()));
        initRecyclerView();
        // The adapter read here is created by initRecyclerView on the line above.
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        requestCategoryGames(categoryId, 1, false);
    }

    @Override
    protected void onAfterShown() {
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            // This listener is the only caller in this view that passes refresh true.
            requestCategoryGames(categoryId, 1, true);
        });

    }

    private void requestCategoryGames(long id, int cid, boolean isRefresh) {
        presenter.getViewModel().requestGamesCategory(id, cid, isRefresh);
    }

    private void initRecyclerView() {

        adapter = new FooterLoader<>();
        adapter.setRetryListener((retryView, cursor) -> {

        });
        // The load-more listener ignores its refresh flag and always requests the adapter's cursor
        // with false. Unlike the specials list, every position, header included, gets a 1dp
        // divider.
        adapter.createWithListener(getEasyFragmentActivity(),
                (cursor, refresh) -> requestCategoryGames(categoryId, cursor, false),
                builder -> builder
                        .setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getContext()))
                        .setHeader(new RefreshView(getContext()), true)
                        .addItemBinder(new GameItem(getStatPageName(), (view, game) -> CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, null)))
                        .setItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration),
                                8, (index, position) -> ScreenUtil.dpToPx(1.0F)))
        );
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // After the base reload, the list starts again from page 1.
        requestCategoryGames(categoryId, 1, false);
    }

    @Override
    protected void bindHeader() {
        super.bindHeader();
        // Sets the same tags as the specials list, but with no header padding to choose.
        recyclerView.setTag(R.id.special_title, presenter.getViewModel().getBindingValue("view_toolbar_title"));
        recyclerView.setTag(R.id.special_id, categoryId);
    }

}
