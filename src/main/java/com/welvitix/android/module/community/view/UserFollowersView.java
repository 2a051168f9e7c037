/*
 * Lists the followers of the user whose id arrives under key_uid, page by page; the id is 0 when
 * absent. loadData creates the FooterLoader and binds the view model's list data and load state to
 * it, after which setupListeners loads page 1. Refresh, retry, load-more and reloadOnShow all go
 * through requestFollowers into FollowersViewModel.requestFollower. A row or avatar tap opens that
 * user's home page, and the follow button goes through a confirm dialog.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.event.UpdateUserInfoEvent;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.vm.FollowersViewModel;
import com.welvitix.android.support.items.FollowersItem;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.EventBus;

@FragmentLayout(layout = R.layout.fragment_followers, container = R.id.easyfragment_contrib_layout_content_container)
public class UserFollowersView extends BaseInnerView<FollowersViewModel>{

    @BindViewId(id = R.id.recycler_followers)
    private RecyclerView recyclerView;
    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private FooterLoader<FollowersInfo> adapter;
    private long userId;

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getStatPageName() {
        return "user_followers";
    }

    @Override
    protected void setupViews() {
        // A missing argument leaves userId at 0L, and requests are still sent with that value.
        userId = getArgumentsSafe().getLong("key_uid", 0L);
    }

    @Override
    protected void loadData() {
        // The adapter only exists after setupList, so the two bind calls must follow it.
        setupList();
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        // The initial request is made here, after loadData has bound the adapter to the view
        // model's list data.
        requestFollowers(1, false);
    }

    @Override
    protected void onAfterShown() {
        // A pull disables the adapter before requesting page 1 with isRefresh true.
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            requestFollowers(1, true);
        });
    }

    private void requestFollowers(int page, boolean isRefresh) {
        presenter.getViewModel().requestFollower(userId, page, isRefresh);
    }

    private void setupList() {
        adapter = new FooterLoader<>();
        // A retry reloads the page number the loader reports, as a normal load rather than a
        // refresh.
        adapter.setRetryListener((view, page) -> requestFollowers(page, false));
        adapter.create(getContext(), builder -> builder.setRecyclerView(recyclerView)
                        .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                        .addHeader(new RefreshView(getContext()), true)
                        .addItem(new FollowersItem(getStatPageName(), true, new FollowersItem.FollowersListener() {
                            @Override
                            public void onFollowClick(int position, FollowersInfo followers) {
                                handleFollowClick(position, followers);
                            }

                            @Override
                            public void onAvatarClick(FollowersInfo followers) {
                                // Rows with no user object are ignored instead of opening an empty
                                // page.
                                if (followers != null && followers.getUser() != null) {
                                    CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), followers.getUser());
                                }
                            }
                        }))
                        .setOnItemClickListener((view, pojo, position) -> {
                            if (pojo != null && pojo.getUser() != null) {
                                CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), pojo.getUser());
                            }
                        })
                        .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration),
                                8, (index, position) -> ScreenUtil.dpToPx(1.0F)))
                        .onLoadMore((currentPosition) -> {
                            requestFollowers(currentPosition, false);
                            adapter.setState(1);
                        })
        );
    }

    /**
     * When the dialog is confirmed, UpdateUserInfoEvent is posted, which UserHomePageView handles
     * by re-requesting its user info, and the list reloads from page 1. Any other result calls
     * handleFollow with the row's uid, its follow action and its list position.
     */
    private void handleFollowClick(int position, FollowersInfo followersInfo) {
        ConfirmDialog dialog = DialogFactory.create(getEasyFragmentActivity(), confirmed -> {
            if (confirmed) {
                EventBus.getDefault().post(new UpdateUserInfoEvent());
                requestFollowers(1, false);
            } else {
                if (followersInfo != null) {
                    presenter.getViewModel().handleFollow(followersInfo.getUser().uid, followersInfo.getFollowAction(), position);
                }
            }
        });
        presenter.showDialog(dialog);
    }

    @Override
    protected void showNoData() {
        // The empty state shows the no-follower text and icon with the false flag and a retry
        // label.
        showState(R.string.common_no_follower_data, R.drawable.common_no_follower_data, false, R.string.common_retry);
    }

    @Override
    protected void reloadOnShow() {
        super.reloadOnShow();
        // Every re-show reloads page 1, so the list can change after visiting a profile.
        requestFollowers(1, false);
    }
}
