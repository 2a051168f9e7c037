/*
 * Drives the game category tab, a pull-to-refresh list filled from the view model's
 * requestPageCategory pages. loadData registers with EventBus, builds the FooterLoader adapter,
 * and binds it to the presenter's list data and load state. initData, reload, pull refresh, login
 * and logout each ask for page 1, while the footer asks for later pages. Clicks open notices,
 * categories, pages or game detail through CommunityNavigator, and unread-message events redraw
 * the list. The EventBus registration made in loadData is undone in onDestroy.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.event.EventMarkerFour;
import com.welvitix.android.module.community.event.EventMarkerThree;
import com.welvitix.android.module.community.event.EventMarkerTwo;
import com.welvitix.android.module.community.event.LoginInfoHolder;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.items.GameCategoryListItem;
import com.welvitix.android.support.items.GameGroupBinder;
import com.welvitix.android.support.items.GameGroupStyle2;
import com.welvitix.android.support.items.GameGroupStyle4;
import com.welvitix.android.support.items.ListItemViews;
import com.welvitix.android.support.items.TabCategoryHeadBinder;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentLayout(layout = R.layout.fragment_category, container = R.id
        .easyfragment_contrib_layout_content_container)
public class CategoryView extends BaseInnerView<CommunityViewModel> {

  @BindViewId(R.id.home_list)
  private RecyclerView homeList;
  /**
   * Created in setupList and null until loadData runs, so code that uses it must run after that.
   */
  private FooterLoader<ListItem> listAdapter;
  @BindViewId(R.id.refresh_layout)
  private RefreshLayout refreshLayout;
  /**
   * Holds the icon of the last opened game. It is replaced on each open, so only one holder is
   * registered as lifecycle-aware at a time.
   */
  CoverHolder coverHolder;

  @Override
  public String getStatPageName() {
    return "category";
  }

  @Override
  public void onShown() {
    super.onShown();
  }

  /**
   * Empty and without a super call, so the base setupViews does not run. View setup happens in
   * loadData instead.
   */
  @Override
  protected void setupViews() {

  }

  @Override
  protected void loadData() {
    // Paired with the unregister in onDestroy.
    EventBus.getDefault().register(this);
    initInnerView();
    // Must come before bindData and bindLoadState, since both read listAdapter.
    setupList();
    // Routes the presenter's list data under this key into the adapter's presenter.
    presenter.bindData("bind_key_simple_list_data",
            listAdapter.getPresenter());
    bindLoadState(refreshLayout, listAdapter);
  }

  @Override
  protected void initData() {
    // The first load asks for page 1 as a non-pull request.
    requestPage(1, false);
  }

  @Override
  protected void setupListeners() {
    refreshLayout.setOnRefreshListener(() -> {
      // Turns the footer loader off, then asks the view model directly for page 1 with isPull
      // true.
      listAdapter.setEnabled(false);
      presenter.getViewModel().requestPageCategory(1, true);
    });
    presenter.setOnClickListener(R.id.iv_user_icon,
            v -> EventBus.getDefault().post(new EventMarkerThree()));
  }

  private void requestPage(int pageIndex, boolean isPull) {
    presenter.getViewModel().requestPageCategory(pageIndex, isPull);
  }

  private void setupList() {
    listAdapter = new FooterLoader<>();
    // The load-more callback gets the page index and requests that page as non-pull; its second
    // argument is unused.
    listAdapter.createWithListener(getContext(),
            (pageIndex, s) -> requestPage(pageIndex, false),
            binder -> binder.setRecyclerView(homeList)
                    .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                    .setRefreshView(new RefreshView(getContext()), true)
                    .addItem(new TabCategoryHeadBinder(v -> {
                      // A header tap opens notices, queues an unread fetch for when this view next
                      // resumes, and redraws row 0.
                      CommunityNavigator.showNotices(getEasyFragmentActivity());
                      presenter.runOnResume(() -> UnreadMessageManager.getInstance().fetchUnreadMessage());
                      homeList.getAdapter().notifyItemChanged(0);
                    }))
                    .addItem(new GameCategoryListItem(
                            getEasyFragmentActivity(),
                            getStatPageName(),
                            (v, category) -> {
                              CommunityNavigator.showGamesCategory(
                                      getEasyFragmentActivity(),
                                      category.id);
                            }))
                    .addItem(new GameGroupStyle2(getContext(), getStatPageName(),
                            new GameGroupBinder.GameClickCallback() {


                              @Override
                              public void onMoreClick(View v, String pageUri) {
                                ListItemViews.openPage(getEasyFragmentActivity(), pageUri);
                              }

                              @Override
                              public void onGameClick(View v, Game game) {
                                // Both game group styles use the icon inside the tapped view for
                                // the transition and read stat params from that view.
                                openGameDetail((ImageView) v.findViewById(R.id.iv_game_icon), game, StatTags.getParams(v));
                              }
                            }))
                    .addItem(new GameGroupStyle4(getContext(), getStatPageName(),
                            new GameGroupBinder.GameClickCallback() {


                              @Override
                              public void onMoreClick(View v, String pageUri) {
                                ListItemViews.openPage(getEasyFragmentActivity(), pageUri);
                              }

                              @Override
                              public void onGameClick(View v, Game game) {
                                openGameDetail((ImageView) v.findViewById(R.id.iv_game_icon), game, StatTags.getParams(v));
                              }
                            }))

                    .addItemDecoration(new SpaceItemDecoration(getResources().getColor(
                            R.color.home_item_decoration), 8, (viewType, position) -> {
                      // Rows 0 and 1 never get a gap. From row 2 on, an 8 dp gap is added where
                      // the footer loader says it should not show. For example, row 3 with
                      // shouldShow false gets 8 dp, and the same row with shouldShow true gets 0.
                      if (!listAdapter.shouldShow(position) && position > 1) {
                        return ScreenUtil.dpToPx(8.0F);
                      }
                      return 0;
                    }))
    );

  }

  @Override
  protected void onReload() {
    super.onReload();
    requestPage(1, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onLoginEvent(LoginInfoHolder info) {
    // Handled on the main thread, reloading page 1 as a pull.
    requestPage(1, true);
  }

  @Subscribe
  public void onLogoutEvent(EventMarkerTwo eventMarker) {
    requestPage(1, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUnreadMessageEvent(EventMarkerFour eventMarker) {
    // Redraws every row instead of a single position.
    homeList.getAdapter().notifyDataSetChanged();
  }

  private void openGameDetail(ImageView icon, Game game, HashMap<String, Object> params) {
    // The previous holder is removed before it is replaced; on the first open this passes null.
    removeLifecycleAwareObject(coverHolder);
    coverHolder = new CoverHolder(icon);
    addLifecycleAwareObject(coverHolder);
    // TransitionHelper.getAnimationInfo(icon) captures the tapped icon so the detail screen can
    // animate from it.
    CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), game, params, TransitionHelper.getAnimationInfo(icon));
  }

}
