/*
 * Paged list of video posts for one game, used for every page after the first in GameColumnView.
 * The game comes from the "extra_basic_game_info" argument. loadVideoList asks the view model for
 * a page of that game's videos by package name, and does nothing when the argument is missing.
 * Loads come from four places: the initial page-1 load, pull-to-refresh, the footer's scroll
 * callback and its retry listener. FooterLoader owns the RecyclerView binding, and the
 * VideoPostClickListener callbacks open user, video and game pages.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.common.manager.ListUtil;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.GameColumnVideoListViewModel;
import com.welvitix.android.support.items.VideoPostItem;

import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(
        layout = R.layout.simple_pull_recycler_view,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class GameColumnVideoListView extends BaseInnerView<GameColumnVideoListViewModel>
        implements VideoPostItem.VideoPostClickListener {
    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;
    @BindViewId(R.id.rv_list)
    private RecyclerView recyclerView;

    /**
     * Created in onShow; the scroll, retry and refresh callbacks all act on it.
     */
    private FooterLoader<ListItem> listHelper;

    /**
     * Holds a CoverHolder around the last tapped game icon as a lifecycle-aware object.
     * onGameClick removes the previous one before adding a new one, so at most one is registered.
     */
    CoverHolder gameIconHelper;

    @Override
    public void onShow() {
        super.onShow();
        // reloadData reads the same argument again rather than keeping it in a field.
        BasicGameInfo basicGameInfo = getArgumentsSafe().getParcelable("extra_basic_game_info");
        // Dividers use the decoration color and a height of 0.5 dp for every position. The
        // horizontal padding is applied on the left and right only.
        SpaceItemDecoration decoration = new SpaceItemDecoration(
                getResources().getColor(R.color.home_item_decoration),
                8,
                (position, view) -> ScreenUtil.dpToPx(0.5f)
        );
        int horizontalPadding = (int) getResources().getDimension(R.dimen.home_item_horizontal_padding);
        decoration.setInsets(horizontalPadding, 0, horizontalPadding, 0);
        listHelper = new FooterLoader<>();
        // The item listener hides the game icon on every bind, since every post in this list is
        // loaded for the one game in the arguments.
        listHelper.create(getContext(), binder -> binder
                .setRecyclerView(recyclerView)
                .setHeader(new RefreshView(getContext()), true)
                .addItemBinder(
                        new VideoPostItem(getStatPageName(), this)
                                .addItemListener((itemView, holder, item, position)
                                        -> holder.getView(R.id.iv_game_icon).setVisibility(View.GONE))
                )
                .setItemDecoration(decoration)
                .setScrollCallback(nextPage -> {
                    // The footer is put into state 1 right after the load for nextPage is
                    // requested.
                    loadVideoList(basicGameInfo, nextPage, false);
                    listHelper.setState(1);
                }));
        listHelper.setRetryListener((v, nextPage) -> loadVideoList(basicGameInfo, nextPage, false));

        refreshLayout.setOnRefreshListener(() -> {
            // Footer paging is switched off before page 1 is reloaded with isRefresh true.
            listHelper.setEnabled(false);
            loadVideoList(basicGameInfo, 1, true);
        });
        // Binding the footer's presenter under this key is what routes the view model's list into
        // the RecyclerView.
        presenter.bind("bind_key_simple_list_data", listHelper.getPresenter());
        bindLoadState(refreshLayout, listHelper);
        loadVideoList(basicGameInfo, 1, false);
    }

    private void loadVideoList(BasicGameInfo basicGameInfo, int nextPage, boolean isRefresh) {
        // Without a game argument, no request is made and the list stays empty.
        if (basicGameInfo != null) {
            presenter.getViewModel().loadGameColumnVideoList(basicGameInfo.packageName, nextPage, isRefresh);
        }
    }

    @Override
    public void onUserClick(View itemView, VideoPost item, View view_) {
        UserInfo userInfo = UserInfo.extractUserInfo(item);
        CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), userInfo);
    }

    @Override
    public void onHeaderClick(View itemView, VideoPost item, View view_) {
        // Passes the tapped post, the current bound list converted by ListUtil.toArrayList, index
        // 0, and stat parameters read from the item view.
        CommunityNavigator.showHorizontalVideoDetail(
                getEasyFragmentActivity(),
                item,
                ListUtil.toArrayList(
                        ((List) presenter.getViewModel()
                                .getBindingValue("bind_key_simple_list_data"))
                ),
                0,
                StatTags.getParams(itemView));
    }

    @Override
    public void onGameClick(View view_, Game game) {
        // The icon inside the tapped view serves both as the transition source for the detail page
        // and as the view wrapped by the new CoverHolder.
        ImageView transitView = (ImageView) view_.findViewById(R.id.iv_game_icon);
        removeLifecycleAwareObject(gameIconHelper);
        gameIconHelper = new CoverHolder(transitView);
        addLifecycleAwareObject(gameIconHelper);
        CommunityNavigator.showGameDetail(
                getEasyFragmentActivity(),
                game,
                TransitionHelper.getAnimationInfo(transitView)
        );
    }

    @Override
    public String getStatPageName() {
        return "game_column_video_list_page";
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // Reloads page 1 without the refresh flag. The null check repeats the one inside
        // loadVideoList.
        BasicGameInfo basicGameInfo = getArgumentsSafe().getParcelable("extra_basic_game_info");
        if (basicGameInfo != null) {
            loadVideoList(basicGameInfo, 1, false);
        }
    }
}
