/*
 * Scrolling list of the signed-in user's own video posts, paged through VideoViewModel with
 * pull-to-refresh and load-more. All setup happens in onShow. It binds a fresh Property for the
 * view state and builds the GameVideoItem and FooterLoader. It then binds the loader to the view
 * model's list and load state, attaches refresh and requests page 1. onReload reads the bound view
 * state to choose between opening the media picker and retrying. Post taps open the horizontal
 * video detail with the loaded list, and game taps open the game's detail.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.Property;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.VideoViewModel;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.support.items.GameVideoItem;

import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_my_videos, container = R.id.easyfragment_contrib_layout_content_container)
public class MyVideosView extends BaseView<VideoViewModel> {

    @BindViewId(id = R.id.recycler_video)
    private RecyclerView recyclerView;
    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private GameVideoItem videoAdapter;
    private FooterLoader<VideoPost> postList;

    @Override
    public String getStatPageName() {
        return "my_video";
    }

    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.drawer_my_video);
        // bind_view_state must be bound here because onReload later reads it and casts its value
        // to int.
        presenter.bind("bind_view_state", new Property());
        // The adapters are built before the list binding below, which needs postList's presenter.
        initAdapters();
        presenter.bind("bind_key_simple_list_data", postList.getPresenter());

        bindLoadState(refreshLayout, postList);
        refreshLayout.setOnRefreshListener(() -> {
            // A pull disables the loader and reloads page 1 with refresh set; the plain first load
            // on the next step leaves refresh off.
            postList.setEnabled(false);
            requestVideos(1, true);
        });
        requestVideos(1, false);
    }

    @Override
    protected void showNoData() {
        // Both the empty and the error state show a button, and onReload tells them apart by the
        // bound view state.
        showState(R.string.no_video_data, R.drawable.common_no_video_data, true, R.string.no_video_data_btn);
    }

    @Override
    protected void showDataError() {
        showState(R.string.common_data_error, R.drawable.common_no_video_data, true, R.string.common_retry);
    }

    @Override
    protected void onReload() {
        super.onReload();
        int state = (int) presenter.getViewModel().getBindingValue("bind_view_state");
        // 2: no videos yet, offer to create one; 3: loading failed, retry
        if (state == 2) {
            VideoEditRouter.openChooseMedia(getEasyFragmentActivity(), 1);
        } else if (state == 3) {
            requestVideos(1, false);
        }
    }

    private void initAdapters() {
        videoAdapter = new GameVideoItem(getStatPageName(), new GameVideoItem.GameVideoClickListener() {
            @Override
            public void onGameClick(View v, Game bean) {
                CommunityNavigator.showGameDetail(getEasyFragmentActivity(), bean, null);
            }

            @Override
            public void onPostClick(View v, VideoPost bean) {
                if (bean != null) {
                    // The detail screen receives the whole list currently bound in the view model,
                    // read back as an ArrayList, together with the stat params attached to the
                    // tapped view.
                    CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(), bean,
                            (ArrayList<VideoPost>) presenter.getViewModel().getBindingValue("bind_key_simple_list_data"),
                            0, StatTags.getParams(v));
                }
            }
        });

        postList = new FooterLoader<>();
        // A failed page is requested again with the same page number.
        postList.setRetryListener((view, page) -> requestVideos(page, false));
        postList.create(getContext(), binder->binder.setRecyclerView(recyclerView)
                .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                .setFooterView(new RefreshView(getContext()), true)
                .addItemType(videoAdapter)
                .setOnLoadMoreListener(page -> {
                    // Load-more asks for the next page without refresh.
                    requestVideos(page, false);
                    postList.setState(1);
                })
                .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration), 8, (lastItem, count) -> ScreenUtil.dpToPx(1.0F)))
        );
    }

    private void requestVideos(int page, boolean refresh) {
        // Videos always belong to the current session user, not to a uid passed in arguments.
        presenter.getViewModel().requestVideoList(UserSession.getUserId(), page, refresh, false);
    }
}
