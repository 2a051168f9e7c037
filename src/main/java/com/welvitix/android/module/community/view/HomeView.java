/*
 * Shows the home feed as a vertical RecyclerView fed by a FooterLoader adapter, with one binder
 * per kind of feed entry and each binder's taps routed to screen-opening helpers. List data
 * reaches the adapter because loadData binds the adapter's presenter into the view model under
 * "bind_key_simple_list_data". Pages are fetched through the view model's requestPageHome from
 * three places: the initial load, the footer's load-more callback and pull-to-refresh. Login,
 * logout and unread-message events arrive over EventBus between onAfterShown and onDestroy and
 * redraw every row. Opening a video passes the whole loaded list along so the detail screen can
 * swipe through it.
 */
package com.welvitix.android.module.community.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.manager.ListUtil;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.common.mvvm.BaseInnerView;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.stat.AppEventStat;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.Navigator;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.event.LoginInfoHolder;
import com.welvitix.android.module.community.event.EventMarkerTwo;
import com.welvitix.android.module.community.event.EventMarkerThree;
import com.welvitix.android.module.community.event.EventMarkerFour;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.support.items.BannerBinder;
import com.welvitix.android.support.items.BannerItem;
import com.welvitix.android.support.items.GameGroupStyle1;
import com.welvitix.android.support.items.GameGroupStyle2;
import com.welvitix.android.support.items.GameGroupStyle3;
import com.welvitix.android.support.items.GameGroupStyle4;
import com.welvitix.android.support.items.PicturePostsItem;
import com.welvitix.android.support.items.GameVideoStyle1Renderer;
import com.welvitix.android.support.items.GameVideoStyle2Renderer;
import com.welvitix.android.support.items.VideoPostStyle1Renderer;
import com.welvitix.android.support.items.VideoGroupItem;
import com.welvitix.android.support.items.VideoPostBinder;
import com.welvitix.android.support.items.HomeDbgBinder;
import com.welvitix.android.support.items.ListItemViews;
import com.welvitix.android.support.items.VideoPostItem;
import com.welvitix.android.support.items.BannerStyle2Binder;
import com.welvitix.android.support.items.BannerStyle3Binder;
import com.welvitix.android.support.items.GameGroupBinder;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 *
 */
@FragmentLayout(layout = R.layout.fragment_home, container = R.id.easyfragment_contrib_layout_content_container)
public class HomeView extends BaseInnerView<CommunityViewModel> {
    @BindViewId(R.id.rv_list)
    private RecyclerView recyclerView;
    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * Built in setupAdapter. Its presenter is the target the view model writes list data into, and
     * openVideoDetail reads that same list back through the binding key.
     */
    private FooterLoader<ListItem> listAdapter;
    /**
     * The CoverHolder for the icon of the most recently opened game. openGameDetail unregisters
     * the previous one before storing a new one, so at most one is registered as a lifecycle-aware
     * object at a time.
     */
    CoverHolder adapterHelper;

    @Override
    public String getStatPageName() {
        // Every binder in setupAdapter receives this name, so changing it changes the page tag on
        // all feed statistics.
        return "home";
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void loadData() {
        addRecordButton();
        // This must run before the next statement: listAdapter stays null until setupAdapter
        // assigns it, and getPresenter() on it would throw.
        setupAdapter();

        // openVideoDetail reads this key back through getBindingValue, so both strings have to
        // match exactly or the detail screen gets no list.
        presenter.bindValue("bind_key_simple_list_data", listAdapter.getPresenter());


        bindLoadState(refreshLayout, listAdapter);
    }

    @Override
    protected void setupListeners() {
        // Initial load asks for page 1 with isRefresh false. onReload does the same, and only
        // pull-to-refresh passes true.
        requestPage(1, false);
    }


    @Override
    protected void onAfterShown() {
        // Pairs with unregister in onDestroy. The @Subscribe handlers below receive events only
        // between these two calls.
        EventBus.getDefault().register(this);

        refreshLayout.setOnRefreshListener(() -> {
            // The footer loader is switched off before page 1 is requested again as a refresh. The
            // call goes to the view model directly rather than through requestPage, because
            // requestPage callers here always pass isRefresh false.
            listAdapter.setEnabled(false);
            presenter.getViewModel().requestPageHome(1, true);
        });
    }

    /**
     * Thin wrapper used by the initial load, onReload and the footer's load-more callback.
     */
    private void requestPage(int page, boolean isRefresh) {

        presenter.getViewModel().requestPageHome(page, isRefresh);
    }

    private void setupAdapter() {
        listAdapter = new FooterLoader<>();
        // The first lambda is the load-more callback and forwards the page number it is given to
        // requestPage. The second configures the builder: list view, vertical layout, footer view,
        // one binder per entry type and the spacing decoration.
        listAdapter.createWithListener(getContext(), (page, item) -> {
            requestPage(page, false);
        }, builder -> {
            RefreshView footer = new RefreshView(getContext());
            // The footer row gets a 10 dp gap above it, converted to pixels by ScreenUtil.
            footer.setMarginTop(ScreenUtil.dpToPx(10.0F));

            builder.setRecyclerView(recyclerView)
                    .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                    .setFooter(footer, true)
                    .addBinder(new HomeDbgBinder(getStatPageName(), getEasyFragmentActivity(), new HomeDbgBinder.HomeDbgListener() {
                        @Override
                        public void onCardClick(View view, VideoPost item) {
                            CommunityNavigator.showDailyBestGame(getEasyFragmentActivity());
                        }

                        @Override
                        public void onMenuEntranceClick() {
                            // This listener does not navigate directly. It posts EventMarkerThree
                            // on the bus, and no subscriber for that event exists in this class.
                            EventBus.getDefault().post(new EventMarkerThree());
                        }

                        @Override
                        public void onPostTitleClick(View view, VideoPost item) {
                            HomeView.this.openVideoDetail(item, StatTags.getParams(view));
                        }

                        @Override
                        public void onPostAvatarClick(View view, VideoPost item) {
                            openUserProfile(item);

                        }

                        @Override
                        public void onPostExtraClick(View view, VideoPost item) {
                            CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), item.game, StatTags.getParams(view), null);
                        }

                        @Override
                        public void onMessageCountClick(View view) {
                            CommunityNavigator.showNotices(getEasyFragmentActivity());

                            // Besides opening the notices screen, this hands the unread-message
                            // fetch to presenter.runOnResume instead of calling it now, so the
                            // count is fetched later rather than at the moment of the tap.
                            presenter.runOnResume(() -> UnreadMessageManager.getInstance().fetchUnreadMessage());
                        }

                        @Override
                        public void onSearchClick() {
                            CommunityNavigator.showSearch(getEasyFragmentActivity());
                        }
                    }))
                    .addBinder(new VideoPostItem(getStatPageName(), new VideoPostItem.VideoPostClickListener() {
                        @Override
                        public void onUserClick(View view, VideoPost item1, View cover) {
                            openUserProfile(item1);

                        }

                        @Override
                        public void onHeaderClick(View view, VideoPost item1, View cover) {
                            openVideoDetail(item1, StatTags.getParams(view));
                        }

                        @Override
                        public void onGameClick(View view, Game game) {
                            // The clicked view is cast to ImageView because openGameDetail uses it
                            // as the transition source. A tapped view of any other type would
                            // throw ClassCastException.
                            openGameDetail((ImageView) view, game, StatTags.getParams(view));
                        }
                    }).addItemListener((view, dataHolder, item, position) -> {
                        // Each row drawn by VideoPostItem gets its game icon forced visible,
                        // whatever state the binder left it in.
                        dataHolder.getView(R.id.iv_game_icon).setVisibility(View.VISIBLE);
                    }))
                    .addBinder(new BannerItem(getStatPageName(), (view, item1) -> Navigator.openUrl(AppContextProvider.getContext(), item1.jumpUrl)))

                    .addBinder(new GameVideoStyle1Renderer(getContext(), getStatPageName(), new GameVideoStyle1Renderer.GameVideoStyle1Listener() {
                        @Override
                        public void onVideoPostClick(View view, VideoPost item1, int position) {
                            openVideoDetail(item1, StatTags.getParams(view));
                        }

                        @Override
                        public void onGameIconClick(View view, Game game) {
                            openGameDetail((ImageView) view, game, StatTags.getParams(view));
                        }

                        @Override
                        public void onGameTitleClick(View view, Game game) {
                            // A title tap has no icon view of its own, so the icon is looked up
                            // inside the clicked view. If iv_game_icon is not in that view's
                            // subtree, findViewById returns null and null is passed on as the
                            // transition source.
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));

                        }

                        @Override
                        public void onVideoPostViewClick(View view, VideoPost item, View cover) {
                            openUserProfile(item);
                        }
                    }))

                    .addBinder(new GameVideoStyle2Renderer(getContext(), getStatPageName(), new GameVideoStyle2Renderer.GameVideoStyle2Listener() {
                        @Override
                        public void onGameIconClick(View view, Game game) {
                            openGameDetail((ImageView) view, game, StatTags.getParams(view));
                        }

                        @Override
                        public void onVideoPostClick(View view, VideoPost item, int position) {
                            openVideoDetail(item, StatTags.getParams(view));
                        }

                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);
                        }

                        @Override
                        public void onGameTitleClick(View view, Game game) {
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));

                        }
                    }))
                    .addBinder(new VideoPostStyle1Renderer(getContext(), getStatPageName(), new VideoPostStyle1Renderer.VideoPostStyle1Listener() {
                        @Override
                        public void onVideoPostClick(View view, VideoPost item, int position) {
                            openVideoDetail(item, StatTags.getParams(view));

                        }

                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);
                        }
                    }))


                    .addBinder(new VideoGroupItem(getContext(), getStatPageName(), new VideoGroupItem.VideoGroupListener() {
                        @Override
                        public void onPostClick(View view, VideoPost item, int position) {
                            openVideoDetail(item, StatTags.getParams(view));
                        }

                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);

                        }
                    }))

                    .addBinder(new VideoPostBinder(getContext(), getStatPageName(), new VideoPostBinder.VideoPostClickListener() {
                        @Override
                        public void onGameIconClick(View view, Game game) {
                            openGameDetail((ImageView) view, game, StatTags.getParams(view));
                        }

                        @Override
                        public void onVideoPostClick(View view, VideoPost item) {
                            openVideoDetail(item, StatTags.getParams(view));
                        }

                        @Override
                        public void onGameTitleClick(View view, Game game) {
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));
                        }

                        @Override
                        public void onAuthorClick(View view, VideoPost item, View cover) {
                            openUserProfile(item);
                        }
                    }))
                    .addBinder(new PicturePostsItem(getContext(), getStatPageName(), (view1, item, position) -> {
                        CommunityNavigator.showPictureDetail(getEasyFragmentActivity(), item);
                    }))


                    .addBinder(new GameGroupStyle1(getContext(), getStatPageName(), new GameGroupBinder.GameClickCallback() {
                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);

                        }

                        @Override
                        public void onGameClick(View view, Game game) {
                            // Unlike styles 2 to 4 below, style 1 opens game detail with null
                            // animation info and without a CoverHolder.
                            CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), game, StatTags.getParams(view), null);

                        }
                    }))
                    .addBinder(new GameGroupStyle2(getContext(), getStatPageName(), new GameGroupBinder.GameClickCallback() {
                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);

                        }

                        @Override
                        public void onGameClick(View view, Game game) {
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));
                        }
                    }))

                    .addBinder(new GameGroupStyle3(getContext(), getStatPageName(), new GameGroupBinder.GameClickCallback() {
                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);
                        }

                        @Override
                        public void onGameClick(View view, Game game) {
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));
                        }
                    }))

                    .addBinder(new GameGroupStyle4(getContext(), getStatPageName(), new GameGroupBinder.GameClickCallback() {
                        @Override
                        public void onMoreClick(View view, String url) {
                            ListItemViews.openPage(getEasyFragmentActivity(), url);

                        }

                        @Override
                        public void onGameClick(View view, Game game) {
                            openGameDetail((ImageView) view.findViewById(R.id.iv_game_icon), game, StatTags.getParams(view));
                        }
                    }))

                    .addItemDecoration(new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration), 8, (itemCount, position) -> {
                        // This callback returns the gap per row. Position 0 gets no gap, and every
                        // later row gets 8 dp converted to pixels, drawn in the
                        // home_item_decoration colour.
                        if (position == 0) {
                            return 0;
                        } else {
                            return ScreenUtil.dpToPx(8.0F);
                        }
                    })).addBinder(new BannerBinder(getStatPageName(), (view1, item1) -> {
                // These three banner binders open jumpUrl through ListItemViews.openPage with the
                // activity, while BannerItem above uses Navigator.openUrl with the application
                // context.
                ListItemViews.openPage(getEasyFragmentActivity(), item1.jumpUrl);
            })).addBinder(new BannerStyle3Binder(getStatPageName(), (view1, item) -> {
                ListItemViews.openPage(getEasyFragmentActivity(), item.jumpUrl);

            })).addBinder(new BannerStyle2Binder(getEasyFragmentActivity(), getStatPageName(), item -> ListItemViews.openPage(getEasyFragmentActivity(), item.jumpUrl)));
        });
    }

    /**
     * Does nothing for a null post or when the post's uid equals the logged-in user's id. For
     * example, session id 42 and post.uid 42 opens nothing, while post.uid 7 builds a UserInfo
     * from the post and opens that user's home page.
     */
    private void openUserProfile(VideoPost item1) {
        long uid = UserSession.getUserId();
        if (item1 == null || uid == item1.uid) {

        } else {
            UserInfo extractUserInfo = UserInfo.extractUserInfo(item1);
            CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), extractUserInfo);
        }
    }

    @Override
    protected void onReload() {
        super.onReload();

        // Reload starts over from page 1 with the same non-refresh flag as the initial load.
        requestPage(1, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering here stops the @Subscribe methods from being called once the view is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginInfoHolder event) {
        // Each of the three handlers redraws every row rather than a single item. They rely on
        // getAdapter() being non-null, which holds only after setupAdapter has attached the
        // adapter.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();

    }

    @Subscribe
    public void onLogoutEvent(final EventMarkerTwo event) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadMessageEvent(final EventMarkerFour event) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        adapter.notifyDataSetChanged();

    }


    private void openVideoDetail(final VideoPost post, final HashMap<String, Object> params) {

        // The first argument records whether the post carries a reqSource.
        AppEventStat.logPreset(post.reqSource != null, "videoDetail");
        // The whole bound feed list is copied into an ArrayList and passed with index 0.
        // HorizontalVideoDetailView then finds the tapped post in that list by postId, so the
        // tapped post does not have to come first.
        CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(),
                post,
                ListUtil.toArrayList((List) presenter.getViewModel().getBindingValue("bind_key_simple_list_data")),
                0, params);
    }

    private void openGameDetail(final ImageView iconView,
                                final Game game,
                                final HashMap<String, Object> params) {
        // The old holder is dropped before being replaced, so only the CoverHolder for the newest
        // icon stays registered.
        removeLifecycleAwareObject(adapterHelper);
        adapterHelper = new CoverHolder(iconView);
        addLifecycleAwareObject(adapterHelper);
        // TransitionHelper derives the animation info from the same icon view that the new
        // CoverHolder was built from.
        CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), game, params,
                TransitionHelper.getAnimationInfo(iconView));
    }
}
