/*
 * Shows a four-column grid of games, each row with an icon and a follow checkbox, fed by
 * CommunityViewModel. loadData sets up the toolbar, builds the FooterLoader adapter and binds it
 * to the view model's list key. setupListeners asks for the first page, and onAfterShown makes
 * pull-to-refresh ask for page 1 again. Checkbox taps go through the nested binder's
 * ItemClickListener to saveSingleGameFollowInfo by position, and icon taps open game detail. Save
 * results come back as keyed events in observeSaveStatus; on success the view hides and posts the
 * changed follow list on EventBus.
 */
package com.welvitix.android.module.community.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.welvitix.R;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.mvvm.BaseView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.LoadingViews;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.event.GameListHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.module.community.visibility.CoverHolder;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;

import org.greenrobot.eventbus.EventBus;

@FragmentLayout(layout = R.layout.fragment_game_follow, container = R.id.easyfragment_contrib_layout_content_container)
public class GameFollowView extends BaseView<CommunityViewModel> {

    @BindViewId(R.id.rv_list)
    private RecyclerView recyclerView;
    @BindViewId(R.id.refresh_layout)
    private RefreshLayout refreshLayout;

    /**
     * Created in initRecyclerView, which loadData runs before it reads adapter.getPresenter(), so
     * the field is null until loadData has run.
     */
    private FooterLoader<Game> adapter;

    /**
     * Cover for the most recently tapped icon. Each icon click removes the previous one from
     * lifecycle tracking before replacing it, so at most one is registered at a time.
     */
    CoverHolder iconAnimator;
    @Override
    public String getStatPageName() {
        return "game_follow";
    }

    @Override
    public void onShown() {
        super.onShown();
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void loadData() {
        setTitle(R.string.all_games);
        setToolbarColor(getResources().getColor(R.color.default_main_color02));
        setMenu(R.menu.menu_game_follow);
        initRecyclerView();
        // initRecyclerView has to run first because this line reads the adapter created there; the
        // view model publishes list data under this key.
        presenter.bind("bind_key_simple_list_data", adapter.getPresenter());
        bindLoadState(refreshLayout, adapter);
        observeSaveStatus();
    }

    @Override
    protected void setupListeners() {
        // The first load uses cursor 1 with refresh false, the same request that reloadData sends.
        requestGameList(1, false);
    }

    @Override
    protected void onAfterShown() {
        refreshLayout.setOnRefreshListener(() -> {
            // The adapter is turned off before page 1 is requested with refresh true; this
            // listener is the only caller that passes true.
            adapter.setEnabled(false);
            requestGameList(1, true);
        });
    }

    /**
     * Every load in this view goes through here: cursor 1 for the first load, reload and refresh,
     * and the adapter-supplied cursor for retry.
     */
    private void requestGameList(int cursor, boolean refresh) {
        presenter.getViewModel().getGameList(cursor, refresh);
    }

    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        // the first item spans the whole row, the games are laid out four per row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: position 0 (the RefreshView header) takes all 4 spans, positions 1 to 4
                // fill the first game row with one span each, and positions 5 to 8 fill the next
                // row.
                return position == 0 ? 4 : 1;
            }
        });
        adapter = new FooterLoader<>();
        // Retry sends the request again at the cursor the adapter passes in, always with refresh
        // false.
        adapter.setRetryListener((view, cursor) -> requestGameList(cursor, false));
        // The decoration returns 23dp only for positions 1 to 4, the first game row; position 0
        // and every later position get 0.
        adapter.create(getContext(), builder -> builder
                .setRecyclerView(recyclerView)
                .setLayoutManager(gridLayoutManager)
                .setHeader(new RefreshView(getContext()), true)
                .addItemBinder(new GameFollowItemBinder(new ItemClickListener() {
                    @Override
                    public void onFollowChanged(View checkBox, int status, int position) {
                        // The position comes from binder.getItemPosition(), where the header holds
                        // position 0, and it is handed to the view model unchanged.
                        presenter.getViewModel().saveSingleGameFollowInfo(position, status);
                    }

                    @Override
                    public void onGameIconClick(View icon, Game game) {
                        // Only a non-null game with a non-empty packageName opens detail; any
                        // other tap does nothing, and no click is tracked.
                        if (!TextUtils.isEmpty(game != null ? game.packageName : null)) {
                            ImageView iconView = (ImageView) icon;
                            // The previous cover is dropped from lifecycle tracking before the new
                            // one is created, so a stale cover does not keep receiving callbacks.
                            removeLifecycleAwareObject(iconAnimator);
                            iconAnimator = new CoverHolder(iconView);
                            addLifecycleAwareObject(iconAnimator);
                            CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game, TransitionHelper.getAnimationInfo(iconView));

                            ViewTracker.getPageRecord("click")
                                    .page("game_follow")
                                    .element("game_icon")
                                    .param("game_id", String.valueOf(game.gameId))
                                    .send();
                        }
                    }
                }))
                // spacing above the first row of games
                .setItemDecoration(new SpaceItemDecoration(1, (int index, int position) -> position != 0 && position < 5 ? ScreenUtil.dpToPx(MainApplication.getContext(), 23.0F) : 0))
        );
    }

    private void observeSaveStatus() {
        presenter.observe("game_follow_save_io_start",
                "game_follow_save_io_success",
                "game_follow_save_io_fail",
                "need_to_login")
                .subscribe((key, value) -> {
                    if ("game_follow_save_io_start".equals(key)) {
                        LoadingViews.releaseActivity(getEasyFragmentActivity());
                    } else if ("game_follow_save_io_success".equals(key)) {
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                        ToastUtils.showToast(R.string.save_success);
                        this.hide(true);
                        // The changed follow list is read from the view model when the event is
                        // posted, after hide(true), and reaches EventBus subscribers wrapped in a
                        // GameListHolder.
                        EventBus.getDefault().post(new GameListHolder(presenter.getViewModel().getChangeFollowStatusList()));
                    } else if ("game_follow_save_io_fail".equals(key)) {
                        ToastUtils.showToast(R.string.save_fail);
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    } else if ("need_to_login".equals(key)) {
                        // Installs the same dialog handler that the save menu item uses, so
                        // confirming it goes back through saveGameFollowInfo.
                        presenter.setSubscription(createLoginHandler());
                        LoadingViews.removeTopLoadingView(getEasyFragmentActivity());
                    }
                });
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // After the base reload, the list starts again from page 1 as a normal load.
        requestGameList(1, false);
    }

    /**
     * The dialog callback ignores its confirmed argument and calls saveGameFollowInfo whenever the
     * factory invokes it.
     */
    private ConfirmDialog createLoginHandler() {
        return DialogFactory.create(getEasyFragmentActivity(), confirmed -> {
            presenter.getViewModel().saveGameFollowInfo();
        });
    }

    @Override
    protected boolean onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Saving is not sent from here: this installs the dialog handler, and the save
                // request goes out only from that dialog's callback. The click is tracked straight
                // away.
                presenter.setSubscription(createLoginHandler());
                ViewTracker.getPageRecord("click")
                        .element("save")
                        .page("game_follow")
                        .send();
                break;
        }
        // Returns true for every menu item, including ids other than action_save.
        return true;
    }

    /**
     * Describes the item_game_follow row for Game data and returns no data-type teller.
     * getViewBinder attaches click handlers when a row view is set up. getDataBinder fills the row
     * on each bind and stores the Game as the row tag, which the icon click reads back.
     */
    static class GameFollowItemBinder implements RecyclerBinder.ItemDescriptor<Game> {

        private ItemClickListener listener;

        public GameFollowItemBinder(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_game_follow;
        }

        @Nullable
        @Override
        public RecyclerBinder.ItemDataTypeTeller getDataTypeTeller() {
            return null;
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemViewBinder getViewBinder() {
            return (itemView, binder) -> {
                binder.bind(R.id.iv_game_icon, ImageOptions.appIconOptions((ImageView) binder.findView(R.id.iv_game_icon)));

                binder.findView(R.id.iv_game_icon).setOnClickListener(view -> {
                    if (listener != null) {
                        // The Game comes from the tag that getDataBinder sets; onGameIconClick
                        // handles a null game.
                        Game game = (Game) binder.getItemView().getTag();
                        listener.onGameIconClick(view, game);
                    }
                });
                binder.findView(R.id.cb_follow_game).setOnClickListener(view -> {
                    // isChecked() is read inside the click handler, so the status sent reflects
                    // the state after the tap.
                    CheckBox checkBox = (CheckBox) binder.findView(R.id.cb_follow_game);
                    if (listener != null) {
                        // Sends STATUS_FOLLOWED for checked and STATUS_NOT_FOLLOW for unchecked,
                        // matching the item.status == STATUS_FOLLOWED test in the data binder.
                        listener.onFollowChanged(checkBox,
                                checkBox.isChecked() ? Game.STATUS_FOLLOWED : Game.STATUS_NOT_FOLLOW,
                                binder.getItemPosition());
                    }
                });
            };
        }

        @NonNull
        @Override
        public RecyclerBinder.ItemDataBinder<Game> getDataBinder() {
            return (itemView, binder, item, position) -> {
                // A null item leaves the row's existing tag and views as they were.
                if (item != null) {
                    binder.getItemView().setTag(item);
                    binder.bind(R.id.iv_game_icon, item.iconUrl);
                    binder.bind(R.id.cb_follow_game, item.status == Game.STATUS_FOLLOWED);
                    binder.bind(R.id.tv_game_name, item.title);
                }
            };
        }
    }

    /**
     * Callbacks from row views to the fragment. The status passed is Game.STATUS_FOLLOWED or
     * Game.STATUS_NOT_FOLLOW.
     */
    interface ItemClickListener {
        void onFollowChanged(View checkBox, int status, int position);
        void onGameIconClick(View icon, Game game);
    }

}
