/*
 * A full-screen search page: submitting a keyword asks the view model for page 1 of results, which
 * reach a footer-loading RecyclerView adapter through the bound list data. Five row descriptors
 * draw the rows, each picked by its ListItem type code: videos, games, users, group headers and
 * expand/collapse rows. Their clicks come back to SearchView, which logs each click with keyword
 * stats and opens the matching page. Load states from the presenter drive the footer, the
 * full-page loading, error and empty views, and the noResult flag. keyword and pageIndex are
 * shared by the search box, load-more, retry and resume paths.
 */
package com.welvitix.android.module.community.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.binding.ViewBinder;
import com.welvitix.android.common.manager.ListUtil;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.FollowView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DeviceInfo;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.SearchViewModel;
import com.welvitix.android.module.release.bean.Group;
import com.welvitix.android.module.release.bean.GroupList;

import java.util.ArrayList;
import java.util.HashMap;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

@FragmentLayout(
        layout = R.layout.fragment_search,
        container = R.id.easyfragment_contrib_layout_content_container
)
public class SearchView extends BaseView<SearchViewModel>{

    /**
     * Injected from the layout by the annotation; createListAdapter hands it to the binder as the
     * recycler to fill.
     */
    @BindViewId(R.id.rv_search_list)
    RecyclerView searchList;
    /**
     * Found in loadData only after setHeaderLayout, so this and closeButton are null before
     * loadData runs; onAfterShown and the keyboard calls rely on both.
     */
    AppCompatEditText searchEditText;
    AppCompatImageView closeButton;
    /**
     * The last non-empty submitted text; every page request and stat map reads it, so it is null
     * until the first search.
     */
    private String keyword;
    /**
     * Last page asked for by load-more; onResumeSearch reloads this page, so it starts at 1, is
     * moved forward by the load-more listener and goes back to 1 on a new search.
     */
    int pageIndex = 1;

    /**
     * Set only when the content container is a FrameLayout, which is why hidePlaceholder checks it
     * for null.
     */
    private TextView placeholderView;

    /**
     * True only while the last published load state was io_no_data; onResumeSearch then closes the
     * page instead of reloading.
     */
    private boolean noResult;

    /**
     * Fades the whole page in over 500 ms, with the caller's listener attached so it hears when
     * the fade ends.
     */
    @Override
    public boolean onEnterTransitionAnimation(View rootView, View neighborView, Animation.AnimationListener listener) {
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setAnimationListener(listener);
        alpha.setDuration(500);
        rootView.startAnimation(alpha);
        return true;
    }

    /**
     * Mirror of the enter fade, running alpha from 1 to 0 over the same 500 ms.
     */
    @Override
    public boolean onExitTransitionAnimation(View rootView, View neighborView, Animation.AnimationListener listener) {
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setAnimationListener(listener);
        alpha.setDuration(500);
        rootView.startAnimation(alpha);
        return true;
    }

    /**
     * Window flags go off and the keyboard is hidden when another page covers this one; onShown
     * and onUncovered turn the flags back on, so they stay on only while this page is in front.
     */
    @Override
    public void onCovered() {
        super.onCovered();
        ScreenUtil.applyWindowFlags(getEasyFragmentActivity().getWindow(), false);
        DeviceInfo.hideKeyboard(getContext(), searchEditText);
    }

    @Override
    public void onShown() {
        super.onShown();
        ScreenUtil.applyWindowFlags(getEasyFragmentActivity().getWindow(), true);
    }

    /**
     * Same cleanup as onCovered, so destroying the view also turns the flags off and hides the
     * keyboard.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ScreenUtil.applyWindowFlags(getEasyFragmentActivity().getWindow(), false);
        DeviceInfo.hideKeyboard(getContext(), searchEditText);
    }

    @Override
    public void onUncovered() {
        super.onUncovered();
        ScreenUtil.applyWindowFlags(getEasyFragmentActivity().getWindow(), true);
    }

    /**
     * Order matters: the header must be set before its edit text and close button can be found,
     * and the adapter must exist before it is bound as the list data and handed to the load-state
     * subscription.
     */
    @Override
    protected void loadData() {
        super.loadData();
        setHeaderLayout(R.layout.layout_search_header_bar);
        searchEditText = (AppCompatEditText) findViewById(R.id.et_search_area);
        closeButton = (AppCompatImageView) findViewById(R.id.iv_search_close);

        FooterLoader listLoader = createListAdapter();
        bindLoadState(listLoader);
        // The view model's list data is bound to the adapter's presenter under this key;
        // onVideoClick reads the same key back as a GroupList.
        presenter.bindValue("bind_key_simple_list_data", listLoader.getPresenter());
        // A refresh_list state redraws the whole list, as the expand/collapse row's click also
        // does.
        presenter.bindState("refresh_list", v -> searchList.getAdapter().notifyDataSetChanged());
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        // The keyboard opens 500 ms after the focus request, the same length as the enter fade.
        postDelaySafe(() -> {
            DeviceInfo.showKeyboard(getContext(), searchEditText);
        }, 500L);

        // The placeholder stays until onDetachContent runs, which the io_success branch of
        // bindLoadState triggers.
        showPlaceholder();
    }

    /**
     * Fills the content container with a large, light, bold, uppercase app-name label while no
     * results are shown; if the container is not a FrameLayout nothing is added. Each call builds
     * a new TextView and overwrites placeholderView.
     */
    private void showPlaceholder() {
        View contentView = findViewById(R.id.easyfragment_contrib_layout_content_container);
        if (contentView instanceof FrameLayout) {
            FrameLayout contentContainer = ((FrameLayout)contentView);
            placeholderView = new TextView(getContext());
            placeholderView.setTextColor(0xfff3f3f3);
            placeholderView.setTextSize(32);
            placeholderView.setVerticalScrollBarEnabled(true);
            placeholderView.setText(String.valueOf(getText(R.string.common_app_name)).toUpperCase());
            placeholderView.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
            placeholderView.setMovementMethod(ScrollingMovementMethod.getInstance());
            placeholderView.setGravity(Gravity.CENTER);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            placeholderView.setLayoutParams(layoutParams);
            contentContainer.addView(placeholderView);
        }
    }

    /**
     * Removes the label from the same container it was added to; the field is not cleared
     * afterwards.
     */
    private void hidePlaceholder() {
        if (placeholderView != null) {
            View contentView = findViewById(R.id.easyfragment_contrib_layout_content_container);
            if (contentView instanceof FrameLayout) {
                ((FrameLayout) contentView).removeView(placeholderView);
            }
        }
    }

    /**
     * Also runs on each successful load, so the first results replace the placeholder.
     */
    @Override
    protected void onDetachContent() {
        super.onDetachContent();
        hidePlaceholder();
    }

    /**
     * Builds the FooterLoader adapter and registers the row descriptors, which the binder tells
     * apart by their type tellers; both the retry listener and the scroll callback fetch through
     * loadSearchPage, so they use the stored keyword.
     */
    @NonNull
    private FooterLoader createListAdapter() {
        FooterLoader searchListAdapter = new FooterLoader();
        // Retry asks again for the page the footer holds; bindLoadState stores the failed page
        // into the footer on io_load_error.
        searchListAdapter.setRetryListener((v, p) -> loadSearchPage(p));
        searchListAdapter.create(getContext(), binder -> binder
                .setRecyclerView(searchList)
                .setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false))
                .addItem(new SearchVideoItem(new SearchVideoItem.VideoActionListener() {
                    @Override
                    public void onGameClick(Game game) {
                        // Video-row clicks carry type video and the current keyword; the same map,
                        // passed through StatTags.withParentPrefix, goes on to the game detail
                        // page.
                        ViewTracker.trackClick("game_info", buildStatParams(getStatPageName(), "video", keyword));
                        CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), game, StatTags.withParentPrefix(buildStatParams(getStatPageName(), "video", keyword)), null);
                    }

                    @Override
                    public void onVideoClick(VideoPost video) {
                        ViewTracker.trackClick("item", buildStatParams(getStatPageName(), "video", keyword));
                        // The bound value must be a GroupList holding a group_video group; that
                        // whole group becomes the detail list, opened at index 0.
                        GroupList groupList = (GroupList) presenter.getViewModel().getBindingValue("bind_key_simple_list_data");
                        ArrayList<ListItem> dataList = groupList.getGroup("group_video").dataList();
                        CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(), video, ListUtil.toArrayList(dataList), 0, buildStatParams(getStatPageName(), "video", keyword));
                    }
                }))
                .addItem(new SearchGameItem(getContext(), new SearchGameItem.GameActionListener() {
                    @Override
                    public void onGameClick(View view, Game game) {
                        // Click stats and the download button share getStatMap, so both report
                        // type game with the current keyword.
                        ViewTracker.trackClick("item", getStatMap());
                        CommunityNavigator.showGameDetailWithParams(getEasyFragmentActivity(), game, StatTags.withParentPrefix(getStatMap()), null);
                    }

                    @Override
                    public HashMap<String, Object> getStatMap() {
                        return buildStatParams(getStatPageName(), "game", keyword);
                    }

                }))
                .addItem(new SearchGroupHeader(getContext()))
                .addItem(new SearchMoreItem(v -> searchList.getAdapter().notifyDataSetChanged()))
                .addItem(new SearchUserItem(new SearchUserItem.UserActionListener() {
                    @Override
                    public void onFollowClick(UserInfo item) {
                        ViewTracker.trackClick("relation", buildStatParams(getStatPageName(), "user", keyword));
                        // Dialog callback: a true isCancel reloads page 1 of the current search;
                        // otherwise the view model gets the follow action that FollowersInfo
                        // derives from the user's current followType.
                        ConfirmDialog confirmDialog = DialogFactory.createConfirmDialog(
                                getEasyFragmentActivity(), isCancel -> {
                                    if (isCancel) {
                                        loadSearchPage(1);
                                    } else {
                                        presenter.<SearchViewModel>getViewModel().handleFollow(
                                                item, FollowersInfo.getFollowAction(item.followType));
                                    }});
                        presenter.showDialog(confirmDialog);
                    }

                    @Override
                    public void onAvatarClick(UserInfo item) {
                        if (item != null) {
                            ViewTracker.trackClick("avatar", buildStatParams(getStatPageName(), "user", keyword));
                            CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), item);
                        }
                    }
                }))
                .setScrollCallback((page) -> {
                    // On load-more the footer is put into state 1 first, then the page is
                    // requested, and pageIndex records it so onResumeSearch can reload the same
                    // page.
                    searchListAdapter.setState(1);
                    loadSearchPage(page);
                    pageIndex = page;
                })
        );
        return searchListAdapter;
    }

    /**
     * Relies on loadData having already found searchEditText and closeButton.
     */
    @Override
    protected void onAfterShown() {
        super.onAfterShown();
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // IME search, done and send all count as submitting, as does a hardware Enter on key
            // down only, so the key-up of the same press does not search a second time.
            boolean searchAction = actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    && KeyEvent.ACTION_DOWN == event.getAction());

            if (searchAction) {
                // This local shadows the field; inside the lambda this is still the SearchView, so
                // this.keyword below sets the field.
                String keyword = searchEditText.getText().toString();
                // Empty text starts no search, yet the action is still reported as handled by the
                // return below.
                if (!TextUtils.isEmpty(keyword)){
                    this.keyword = keyword;
                    pageIndex = 1;
                    loadSearchPage(1);

                    searchEditText.clearFocus();
                    searchList.requestFocus();
                    DeviceInfo.hideKeyboard(getEasyFragmentActivity(), searchEditText);
                }
            }
            // Returning false for every other action leaves it to the default IME handling.
            return searchAction;
        });

        closeButton.setOnClickListener(view -> hide(true));
    }

    /**
     * After an empty result the page closes; otherwise pageIndex is fetched again, e.g. if
     * load-more last asked for page 3, page 3 is requested again with the stored keyword.
     */
    @Override
    protected void onResumeSearch() {
        super.onResumeSearch();
        if(noResult){
            hide(false);
        }else{
            loadSearchPage(pageIndex);
        }
    }

    /**
     * Builds a fresh map on each call; parent is the page name, type is the row kind (video, game
     * or user), and keyword may be null before any search.
     */
    private static HashMap<String, Object> buildStatParams(String parent, String type, String keyword){
        HashMap<String, Object> map = new HashMap<>();
        map.put("ac_sub_ct", parent);
        map.put("search_key", keyword);
        map.put("type", type);
        return map;
    }

    /**
     * Every fetch path ends here, and the view model gets the stored keyword rather than the box's
     * current text, so typing without submitting changes nothing.
     */
    private void loadSearchPage(int pager){
        presenter.getViewModel().requestSearchList(keyword, pager);
    }

    /**
     * Header row for items of type -17, -18 or -19, showing a group title with that group's item
     * count; the Context is kept for string lookups.
     */
    static class SearchGroupHeader implements RecyclerBinder.ItemDescriptor<ListItem<Group>>{
        Context context;

        public SearchGroupHeader(Context context) {
            this.context = context;
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_search_group;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            // No per-view setup is needed, since the data binder sets all the text.
            return (convertView, holderHelper) -> {
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<ListItem<Group>> getDataBinder() {
            // Each type code picks its title resource, formatted with dataSize(): -19 uses the
            // video title, -17 the game title and -18 the user title, e.g. a -17 header whose
            // group has 5 items shows the game title with 5.
            return (convertView, holderHelper, item, position) -> {
                switch (item.type){
                    case -19:
                        holderHelper.setValue(R.id.tv_search_group, context.getString(R.string.search_group_video_title, item.data.dataSize()));
                        break;
                    case -17:
                        holderHelper.setValue(R.id.tv_search_group, context.getString(R.string.search_group_game_title, item.data.dataSize()));
                        break;
                    case -18:
                        holderHelper.setValue(R.id.tv_search_group, context.getString(R.string.search_group_user_title, item.data.dataSize()));
                        break;
                    // Unreachable through the type teller below, which accepts only the three
                    // codes above.
                    default:
                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<ListItem<Group>> getDataTypeTeller() {
            return item -> (item.type == -17
                    || item.type == -18
                    || item.type == -19);
        }
    }

    /**
     * Row for type -13 items holding a Game: it shows the icon, name, file size and a download
     * button, and hands clicks to the listener.
     */
    static class SearchGameItem implements RecyclerBinder.ItemDescriptor<ListItem<Game>>{
        GameActionListener listener;
        private Context context;
        public SearchGameItem(Context context, GameActionListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_search_game_info;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            // The view binder gets no item, so the click handler reads the game from the row tag
            // that the data binder sets, and a reused row opens the game it was last bound to.
            return (convertView, helper) -> {
                helper.setBinder(R.id.iv_game_icon, ImageOptions.appIconOptions(helper.findView(R.id.iv_game_icon)));
                trackViewClick(helper.findView(R.id.iv_game_icon), "game_icon");
                helper.getItemView().setOnClickListener(v -> {
                    if (listener != null) {
                        Game game = (Game) v.getTag();
                        listener.onGameClick(v, game);
                    }
                });
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<ListItem<Game>> getDataBinder() {
            return (convertView, helper, item, position) -> {
                // A null item or null data leaves the row as it was, including its previous tag.
                if (item != null && item.data != null) {
                    Game game = item.data;
                    helper.setValue(R.id.tv_game_name, game.title);
                    helper.setValue(R.id.iv_game_icon, game.iconUrl);
                    // The raw byte count becomes a human-readable size string through Android's
                    // Formatter.
                    helper.setValue(R.id.tv_game_size, Formatter.formatFileSize(context, game.size));
                    // Read back by the row click handler set up in getViewBinder.
                    helper.getItemView().setTag(game);
                    DownloadButton btnDownload = helper.findView(R.id.btn_download);
                    btnDownload.setGame(game);
                    // The stat map is rebuilt on each bind, so the button gets the keyword current
                    // at that time.
                    if (listener != null) {
                        btnDownload.setStatMap(listener.getStatMap());
                    }

                }
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<ListItem<Game>> getDataTypeTeller() {
            return item -> item.type == -13;
        }


        public interface GameActionListener{
            void onGameClick(View view, Game game);
            HashMap<String, Object> getStatMap();
        }
    }

    /**
     * Row for type -14 items holding a UserInfo, with follow and avatar clicks passed to the
     * listener.
     */
    static class SearchUserItem implements RecyclerBinder.ItemDescriptor<ListItem<UserInfo>> {
        private UserActionListener listener;
        public SearchUserItem(UserActionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_followers;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            return (convertView, holderHelper) -> {
                trackAvatarView(holderHelper);
                holderHelper.setBinder(R.id.iv_avatar, ImageOptions.avatarOptions(holderHelper.<ImageView>findView(R.id.iv_avatar)));
                FollowView followView = (FollowView) holderHelper.getItemView().findViewById(R.id.follow_btn);
                // Follow clicks pass the UserInfo that the data binder left in the row tag.
                followView.setOnClickListener(v -> {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug( "R.id.item_follow_layout");
                    if (listener != null) {
                        UserInfo userInfo = (UserInfo) holderHelper.getItemView().getTag();
                        listener.onFollowClick(userInfo);
                    }
                });
                holderHelper.<ImageView>findView(R.id.iv_avatar).setOnClickListener(v -> {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug( "R.id.iv_avatar");
                    UserInfo userInfo = (UserInfo) holderHelper.getItemView().getTag();
                    if (userInfo != null) {
                        if (listener != null) {
                            listener.onAvatarClick(userInfo);
                        }
                    }
                });
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<ListItem<UserInfo>> getDataBinder() {
            return (convertView, holderHelper, item, position) -> {
                // Rows with no user are skipped and keep their previous tag and text.
                if (item == null || item.data == null) {
                    return;
                }
                UserInfo userInfo = item.data;
                // A missing nickname shows unknown. With videoNum 12 and fansNum 340 the next
                // lines show "12 " plus the video label plus " • ", and "340 " plus the follow
                // label.
                holderHelper.setValue(R.id.tv_name, TextUtils.isEmpty(userInfo.nickname) ? "unknown" : userInfo.nickname);
                holderHelper.setValue(R.id.tv_video,  String.valueOf(userInfo.videoNum) + " "
                        + AppContextProvider.getContext().getString(R.string.drawer_video)
                        + " \u2022 ");
                holderHelper.setValue(R.id.tv_follow,  String.valueOf(userInfo.fansNum) + " "
                        + AppContextProvider.getContext().getString(R.string.drawer_follow));
                holderHelper.setValue(R.id.iv_avatar, userInfo.avatarUrl);
                View itemView = holderHelper.getItemView();
                // Both click handlers read the user from this tag; the follow button's own tag
                // holds the adapter position.
                itemView.setTag(userInfo);
                FollowView followView = (FollowView) itemView.findViewById(R.id.follow_btn);
                followView.setTag(position);
                // The button's look follows the user's followType.
                followView.setState(userInfo.followType);
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<ListItem<UserInfo>> getDataTypeTeller() {
            return item -> item.type == -14;
        }

        public interface UserActionListener{
            void onFollowClick(UserInfo userInfo);
            void onAvatarClick(UserInfo userInfo);
        }

        private void trackAvatarView(RecyclerBinder.BinderHolder holder){
            trackViewClick(holder.<ImageView>findView(R.id.iv_avatar), "avatar");
        }
    }

    /**
     * Row for type -15 items holding a VideoPost, with game clicks and video clicks kept apart.
     */
    static class SearchVideoItem implements RecyclerBinder.ItemDescriptor<ListItem<VideoPost>>{
        private VideoActionListener actionListener;

        public SearchVideoItem(VideoActionListener actionListener) {
            this.actionListener = actionListener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_game_video_common;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            // Sets image binders for the avatar and thumbnail; one listener serves both the game
            // title and the game icon, and the row click opens the video kept in the row tag.
            return (convertView, holderHelper) -> {
                holderHelper.setBinder(R.id.iv_author_avatar, ImageOptions.avatarOptions(holderHelper.findView(R.id.iv_author_avatar)));
                holderHelper.setBinder(R.id.iv_video_thumbnail, ImageOptions.videoThumbnailOptions(holderHelper.findView(R.id.iv_video_thumbnail)));
                // the game is stored on each clickable view under its own id
                View.OnClickListener listener = v -> {
                    if (actionListener != null) {
                        Game game = (Game) v.getTag(v.getId());
                        actionListener.onGameClick(game);
                    }
                };
                holderHelper.findView(R.id.tv_game_title).setOnClickListener(listener);
                holderHelper.findView(R.id.iv_game_icon).setOnClickListener(listener);
                holderHelper.getItemView().setOnClickListener(v -> {
                    if (actionListener != null) {
                        VideoPost video = (VideoPost) v.getTag();
                        actionListener.onVideoClick(video);
                    }
                });
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<ListItem<VideoPost>> getDataBinder() {
            return (convertView, holderHelper, item, position) -> {
                if (item == null || item.data == null) {
                    return;
                }
                VideoPost videoPost = item.data;
                // With no game the title and icon are hidden, so a recycled row cannot show or
                // open the previous game.
                if (videoPost.game != null) {
                    Game game = videoPost.game;
                    holderHelper.findView(R.id.tv_game_title).setVisibility(View.VISIBLE);
                    holderHelper.findView(R.id.iv_game_icon).setVisibility(View.VISIBLE);
                    holderHelper.setValue(R.id.tv_game_title, game.title);
                    holderHelper.setValue(R.id.iv_game_icon, game.iconUrl);
                    holderHelper.findView(R.id.tv_game_title).setTag(R.id.tv_game_title, game);
                    holderHelper.findView(R.id.iv_game_icon).setTag(R.id.iv_game_icon, game);
                } else {
                    holderHelper.findView(R.id.tv_game_title).setVisibility(View.GONE);
                    holderHelper.findView(R.id.iv_game_icon).setVisibility(View.GONE);
                    holderHelper.findView(R.id.tv_game_title).setTag(R.id.tv_game_title, null);
                    holderHelper.findView(R.id.iv_game_icon).setTag(R.id.iv_game_icon, null);
                }
                // Besides the title and play count, the duration goes through
                // DateUtils.formatDurationCn and iv_like_number receives the publish date in
                // yyyy/MM/dd form.
                holderHelper.setValue(R.id.tv_video_title, videoPost.title);
                holderHelper.setValue(R.id.tv_video_views, String.valueOf(videoPost.playNum));
                holderHelper.setValue(R.id.tv_video_duration, DateUtils.formatDurationCn(videoPost.duration));
                holderHelper.setValue(R.id.iv_video_thumbnail, videoPost.coverPictureUrl);
                holderHelper.setValue(R.id.iv_like_number, DateUtils.formatDate(videoPost.publishTime, "yyyy/MM/dd"));
                holderHelper.getItemView().setTag(videoPost);
            };
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<ListItem<VideoPost>> getDataTypeTeller() {
            return item -> item.type == -15;
        }


        public interface VideoActionListener{
            void onGameClick(Game game);
            void onVideoClick(VideoPost videoPost);
        }
    }

    /**
     * Expand/collapse row for type -16 items, whose data is the Group it toggles; SearchView's
     * listener redraws the whole list after a toggle.
     */
    static class SearchMoreItem implements RecyclerBinder.ItemDescriptor<ListItem<Group>> {
        View.OnClickListener listener;
        public SearchMoreItem(View.OnClickListener listener){
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_search_more;
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            // The label's binder is a SearchMoreHolder given the shared listener, which sets the
            // label and handles clicks for this row.
            return (convertView, holderHelper) -> {
                TextView childView = holderHelper.findView(R.id.tv_search_more);
                holderHelper.setBinder(R.id.tv_search_more, new SearchMoreHolder(childView, listener));
            };
        }

        @Override
        @NonNull
        public RecyclerBinder.ItemDataBinder<ListItem<Group>> getDataBinder() {
            return (convertView, holderHelper, item, position) ->
                    holderHelper.setValue(R.id.tv_search_more, item.data);
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller<ListItem<Group>> getDataTypeTeller() {
            return item -> item.type == -16;
        }

        /**
         * The setter shows the fold-up text with an up triangle while the group is expanded, and
         * the more text with a more-details icon while it is collapsed.
         */
        static class SearchMoreHolder extends ViewBinder<TextView, Group>{
            View.OnClickListener listener;

            SearchMoreHolder(TextView childView, View.OnClickListener listener) {
                super(childView);
                this.listener = listener;
                Context context = childView.getContext();
                setSetter(group -> {
                    if(group.isExpanded()){
                        childView.setText(context.getString(R.string.search_group_fold_up));
                        childView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drawable_upper_triangle, 0);
                    }else{
                        childView.setText(context.getString(R.string.search_group_more));
                        childView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_game_info_more_details, 0);
                    }
                });
            }

            @Override
            public void setValue(Group data) {
                super.setValue(data);
                if(listener != null){
                    getView().setOnClickListener(v -> {
                        // Toggling comes before the listener call, so the redraw sees the new
                        // expanded state.
                        data.toggle();
                        listener.onClick(v);
                    });
                }
            }
        }
    }


    /**
     * Passed as the parent name in every stat map built by buildStatParams here.
     */
    @Override
    public String getStatPageName() {
        return "search";
    }

    /**
     * Tags the view with a stat page name through StatTags.
     */
    private static void trackViewClick(View view, String viewTag){
        StatTags.setPageName(view, viewTag);
    }

    /**
     * Maps each presenter load state onto the footer or a full-page view, updates noResult and
     * logs a track event, all in that order for every state received.
     */
    protected void bindLoadState(FooterLoader adapter) {
        presenter.observe("io_start", "io_success", "io_fail", "io_no_data", "io_no_more_data",
                "io_load_error", "io_network_error", "io_reload_fail")
                .subscribe((s, o) -> {
                    // A null adapter ends handling before any view change, flag update or
                    // tracking.
                    if (adapter == null) {
                        return;
                    }
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("state = %s", s);
                    if ("io_start".equals(s)) {
                        // The full-page loading view is shown only when the adapter is not already
                        // loading.
                        if (!adapter.isLoading()) {
                            showLoading();
                        }
                    } else if ("io_success".equals(s)) {
                        // Success puts the footer into state 2 and detaches the content view,
                        // which also removes the placeholder.
                        adapter.setState(2);
                        onDetachContent();
                    } else if ("io_fail".equals(s)) {
                        showDataError();
                    } else if ("io_load_error".equals(s)) {
                        // The payload is the failed page and must be an Integer, with null taken
                        // as 1; e.g. a failed page 3 arrives as 3, the footer keeps it, and retry
                        // calls loadSearchPage(3).
                        int page = o == null ? 1 : (int) o;
                        adapter.setPageIndex(page);
                        adapter.setState(3);
                        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("onLoadMore pageIndex = %d", page);
                    } else if ("io_no_more_data".equals(s)) {
                        adapter.setState(4);
                    } else if ("io_no_data".equals(s)) {
                        showCustomState(getString(R.string.search_empty_result, keyword), R.drawable.search_empty_icon, true, R.string.search_home_page);
                    } else if ("io_network_error".equals(s)) {
                        showNoNetwork();
                    }
                    // Every state except io_no_data clears the flag, io_start included, so a new
                    // request after an empty result resets it; io_reload_fail has no branch above
                    // and only reaches this flag update and the tracking.
                    if ("io_no_data".equals(s)) {
                        this.noResult = true;
                    } else {
                        this.noResult = false;
                    }
                    // Every state is tracked, and a null payload becomes the string "null".
                    ViewTracker.trackEvent(PageNames.getPageName(this), s, presenter.buildPageParams(String.valueOf(o)));
                });
    }
}
