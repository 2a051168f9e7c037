/*
 * Lists daily best videos and games in a RecyclerView with pull-to-refresh and paged loading
 * through FooterLoader, fetching pages via the view model's requestPageDailyList. onShow builds
 * the list, binds its presenter under "bind_key_simple_list_data" and its load state to the
 * refresh layout, then requests page 1. Retries request the failed page, while pull-to-refresh and
 * reloadPage request page 1 again. Tapping a game opens its detail with a cover transition;
 * tapping a video opens the horizontal video detail with the bound list.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.items.DailyBestItem;

import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layoutId = R.layout.fragment_daily_best_game, containerId = R.id.easyfragment_contrib_layout_content_container)
public class DailyBestGameView extends BaseView<CommunityViewModel> {

    @BindViewId(viewId = R.id.rv_video_post)
    RecyclerView videoList;
    @BindViewId(viewId = R.id.refresh_layout)
    RefreshLayout refreshLayout;

    /**
     * Holds the cover image of the last tapped game as a lifecycle-aware object and is replaced on
     * each game tap.
     */
    CoverHolder coverHolder;

    @Override
    public String getStatPageName() {
        return "video_daily";
    }

    /**
     * Created anew by initList on each onShow; binding and the listeners rely on it existing
     * first.
     */
    private FooterLoader<VideoPost> postList;

    @Override
    public void onShow() {
        super.onShow();
        setTitle(R.string.daily_page_title);
        initList();
        // Must follow initList, because it reads the new loader's presenter.
        presenter.bindValue("bind_key_simple_list_data", postList.getPresenter());
        bindLoadState(refreshLayout, postList);
        requestList(1, false);
        // Pull-to-refresh disables the loader, then requests page 1 with refresh set.
        refreshLayout.setOnRefreshListener(() -> {
            postList.setEnabled(false);
            requestList(1, true);
        });
    }

    @Override
    protected void reloadPage() {
        super.reloadPage();
        requestList(1, false);
    }

    private void initList() {
        postList = new FooterLoader<>();
        // A failed page is retried by its own page number, without the refresh flag.
        postList.setRetryListener((view, page) -> {
            requestList(page, false);
        });
        postList.create(getContext(), binder ->
                binder.setRecyclerView(videoList)
                        .setRefreshView(new RefreshView(getContext()), true)
                        .setLayoutManager(new LinearLayoutManager(getContext(),
                                LinearLayoutManager.VERTICAL, false))
                        .setItemDescriptor(new DailyBestItem(getStatPageName(), new DailyBestItem.DailyBestListener() {


                            @Override
                            public void onGameClick(View view, Game game) {
                                ImageView coverView = (ImageView) view;
                                // The old holder is removed before the new one is added, so only
                                // the latest cover is tracked.
                                removeLifecycleAwareObject(coverHolder);
                                coverHolder = new CoverHolder(coverView);
                                addLifecycleAwareObject(coverHolder);

                                CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, TransitionHelper.getAnimationInfo(coverView));
                            }

                            @Override
                            public void onVideoClick(View view, VideoPost post) {
                                // Passes the whole list bound under the list key, cast to a raw
                                // ArrayList, with start index 0 and stat params taken from the
                                // tapped view.
                                CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(), post,
                                        (ArrayList) presenter.getViewModel().getBindingValue("bind_key_simple_list_data"),
                                        0, StatTags.getParams(view));
                            }
                        }))
                        .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration), 8, (p, c) -> {
                            // Gives 8dp of spacing for every position.
                            return ScreenUtil.dpToPx(8.0F);
                        }))
                        .build());

    }

    /**
     * Page numbers start at 1; refresh is true only for pull-to-refresh.
     */
    private void requestList(int page, boolean refresh) {
        presenter.getViewModel().requestPageDailyList(page, refresh);
    }

}
