/*
 * Lists a user's video posts, sorted by latest or hottest. loadData resets the sort to latest,
 * binds a view-state property, builds the list and binds list data and load state, and
 * setupListeners loads page 1 of the latest videos. sortOrder is shared state: refresh, retry,
 * load-more and the re-show reload all go through loadByOrder. The category item changes the order
 * and restarts at page 1 with the refresh flag. The empty, error and re-show behaviour changes
 * when the listed user is the signed-in user.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.Property;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseInnerView;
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
import com.welvitix.android.support.items.VideoCategoryItem;

import java.util.ArrayList;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(layout = R.layout.fragment_user_videos, container = R.id.easyfragment_contrib_layout_content_container)
public class UserVideosView extends BaseInnerView<VideoViewModel> {

    @BindViewId(id = R.id.recycler_video)
    private RecyclerView recyclerView;
    @BindViewId(id = R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    private FooterLoader<VideoPost> adapter;

    private long userId;
    /**
     * This popup is created in initSortState and passed into VideoCategoryItem, so it must exist
     * before setupList runs.
     */
    private VideoFilterPopup dataLoader;
    private GameVideoItem videoAdapter;

    /**
     * This is always true here and is passed unchanged to both request methods.
     */
    private boolean showAll = true;
    /**
     * The value "lastest" selects requestVideoList in loadByOrder, and any other value selects the
     * hottest request.
     */
    private String sortOrder = "lastest";

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getStatPageName() {
        return "user_video";
    }

    @Override
    protected void setupViews() {
        userId = getArgumentsSafe().getLong("key_uid", 0L);
    }

    @Override
    protected void loadData() {
        // This runs before setupList so dataLoader is not null when the category item is built.
        initSortState();
        // The property bound under bind_view_state is later read as an int in reloadOnShow.
        presenter.bind("bind_view_state", new Property());
        setupList();
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
    }

    @Override
    protected void setupListeners() {
        requestVideos(1, false);
    }

    @Override
    protected void onAfterShown() {
        refreshLayout.setOnRefreshListener(() -> {
            adapter.setEnabled(false);
            // A pull keeps the current sort order and asks for page 1 as a refresh.
            loadByOrder(1, true);
        });
    }

    private void requestVideos(int page, boolean isRefresh) {
        presenter.getViewModel().requestVideoList(userId, page, isRefresh, showAll);
    }

    private void requestHottestVideos(int page, boolean isRefresh) {
        presenter.getViewModel().requestHottestVideo(userId, page, isRefresh, showAll);
    }

    @Override
    protected void showNoData() {
        // The signed-in user's own empty list gets an action button with its own label. For other
        // users the button flag is false and the label is retry.
        if (userId == UserSession.getUserId()) {
            showState(R.string.no_video_data, R.drawable.common_no_video_data, true, R.string.no_video_data_btn);
        } else {
            showState(R.string.common_no_data, R.drawable.common_no_video_data, false, R.string.common_retry);
        }
    }

    @Override
    protected void showDataError() {
        // Errors always show the retry button, whoever the user is.
        showState(R.string.common_data_error, R.drawable.common_no_video_data, true, R.string.common_retry);
    }

    @Override
    protected void reloadOnShow() {
        super.reloadOnShow();
        // The stored value must unbox to int. State 2 on one's own profile opens the media chooser
        // with 1, state 3 reloads page 1 in the current order, and any other state does nothing.
        int viewState = (int) presenter.getViewModel().getBindingValue("bind_view_state");
        if (viewState == 2 && userId == UserSession.getUserId()) {
            VideoEditRouter.openChooseMedia(getEasyFragmentActivity(), 1);
        } else if (viewState == 3) {
            loadByOrder(1, false);
        }
    }

    private void setupList() {
        videoAdapter = new GameVideoItem(getStatPageName(), new GameVideoItem.GameVideoClickListener() {
            @Override
            public void onGameClick(View view, Game game) {
                CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, null);
            }

            @Override
            public void onPostClick(View view, VideoPost post) {
                // The whole current list is passed along with the clicked post, with index 0 and
                // the view's stat params.
                ArrayList postList = (ArrayList) presenter
                        .getViewModel()
                        .getBindingValue("bind_key_simple_list_data");
                CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(), post, postList, 0, StatTags.getParams(view));
            }
        });

        adapter = new FooterLoader<>();
        adapter.setRetryListener((view, page) -> loadByOrder(page, false));
        adapter.create(getContext(), builder -> builder.setRecyclerView(recyclerView)
                .setLayoutManager(new LinearLayoutManager(getEasyFragmentActivity()))
                .addHeader(new RefreshView(getContext()), true)
                .addItem(videoAdapter)
                .onLoadMore((currentPosition) -> {
                    loadByOrder(currentPosition, false);
                    adapter.setState(1);
                })
                .addItem(new VideoCategoryItem(dataLoader, new VideoCategoryItem.CategoryChangeListener() {
                    @Override
                    public void onLatestSelected() {
                        // Each choice stores the order, tells the video item about it, and
                        // requests page 1 as a refresh through the matching method.
                        sortOrder = "lastest";
                        videoAdapter.setSortOrder(sortOrder);
                        requestVideos(1, true);
                    }

                    @Override
                    public void onHottestSelected() {
                        sortOrder = "hottest";
                        videoAdapter.setSortOrder(sortOrder);
                        requestHottestVideos(1, true);
                    }
                }))
                .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration),
                        8, (index, position) -> ScreenUtil.dpToPx(1.0F)))
        );
    }

    private void initSortState() {
        sortOrder = "lastest";
        dataLoader = new VideoFilterPopup(getEasyFragmentActivity());
    }

    /**
     * For example, after onHottestSelected, a load-more for page 3 calls requestHottestVideos(3,
     * false).
     */
    private void loadByOrder(int page, boolean isRefresh) {
        if ("lastest".equals(sortOrder)) {
            requestVideos(page, isRefresh);
        } else {
            requestHottestVideos(page, isRefresh);
        }
    }
}
