/*
 * Paged list of the users that a given uid follows, built the same way as the follower list but
 * with its own title, stat name and empty state. setupViews reads the uid and loadData creates the
 * FooterLoader, then binds it to the view model's list data and load state. setupListeners fires
 * the first request and onAfterShown attaches pull-to-refresh. Every load, retry, refresh and
 * reload goes through requestFollowing2 to FollowersViewModel.requestFollowing. Row and avatar
 * taps open the tapped user's home page, and follow taps go to the view model with the row
 * position.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.vm.FollowersViewModel;
import com.welvitix.android.support.items.FollowersItem;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_followers, container = R.id.easyfragment_contrib_layout_content_container)
public class MyFollowingView extends BaseView<FollowersViewModel> {

    @BindViewId(id = R.id.recycler_followers)
    private RecyclerView recyclerView;
    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * The user whose followed accounts are shown; it is 0 when key_uid is absent from the
     * arguments.
     */
    private long uid;
    private FooterLoader<FollowersInfo> adapter;

    @Override
    public String getStatPageName() {
        return "following";
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void setupViews() {
        uid = getArgumentsSafe().getLong("key_uid", 0L);
    }

    @Override
    protected void loadData() {
        setTitle(R.string.drawer_following);
        // initRecyclerView has to come before the bind, since the bind reads adapter's presenter.
        initRecyclerView();
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        // The initial load is page 1 with refresh off.
        requestFollowing2(1, false);
    }

    @Override
    protected void onAfterShown() {
        refreshLayout.setOnRefreshListener(() -> {
            // Only pull-to-refresh passes refresh as true, and it disables the adapter first.
            adapter.setEnabled(false);
            requestFollowing2(1, true);
        });
    }

    private void requestFollowing2(int page, boolean refresh) {
        presenter.getViewModel().requestFollowing(uid, page, refresh);
    }

    private void initRecyclerView() {
        adapter = new FooterLoader<>();
        // Retrying repeats the page that failed; for example, if page 2 failed, page 2 is
        // requested again.
        adapter.setRetryListener((view, page) -> requestFollowing2(page, false));
        adapter.create(getContext(), binder -> binder
                .setRecyclerView(recyclerView)
                .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                .setFooterView(new RefreshView(getContext()), true)
                .addItemType(new FollowersItem(getStatPageName(), new FollowersItem.FollowersListener() {
                    @Override
                    public void onFollowClick(int position, FollowersInfo followerInfo) {
                        handleFollowAction(position, followerInfo);
                    }

                    @Override
                    public void onAvatarClick(FollowersInfo bean) {
                        // Navigation is skipped when the item or its user is missing.
                        if (bean != null && bean.getUser() != null) {
                            CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), bean.getUser());
                        }
                    }
                }))
                .setOnItemClickListener((view, item, position) -> {
                    if (item != null && item.getUser() != null) {
                        CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), item.getUser());
                    }
                })
                .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration), 8, (lastItem, count) -> ScreenUtil.dpToPx(1.0F)))
                .setOnLoadMoreListener(page -> {
                    requestFollowing2(page, false);
                    adapter.setState(1);
                })

        );
    }

    private void handleFollowAction(int position, FollowersInfo followerInfo) {
        if (followerInfo != null) {
            // Passes the followed user's uid, the item's follow action and the position of the
            // tapped row.
            presenter.getViewModel().handleFollow(followerInfo.getUser().uid, followerInfo.getFollowAction(), position);
        }
    }

    @Override
    protected void showNoData() {
        showState(R.string.common_no_following_data, R.drawable.common_no_following_data, false, R.string.common_retry);
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Reloading goes back to page 1 without refresh.
        requestFollowing2(1, false);
    }

}
