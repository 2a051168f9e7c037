/*
 * Shows a game's detail page: a collapsible header with icon, name, size, description and a banner
 * video player, above a paged list of video posts loaded through GameViewModel. onShow reads the
 * game from the arguments, builds the toolbar and header views and binds them to presenter keys.
 * loadData builds the FooterLoader adapter and turns load-state events into footer states and
 * banner playback attempts. onAfterShown wires pull-to-refresh, the "more" link and scroll-driven
 * header collapse. The banner player starts once per videoInited cycle, expanding the header
 * before play, and is released on destroy or when another page covers this one, unless that page
 * is the game info page.
 */
package com.welvitix.android.module.community.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitix.R;
import com.welvitix.android.common.binding.FooterLoader;
import com.welvitix.android.common.binding.ImageViewBinder;
import com.welvitix.android.common.binding.RecyclerBinder;
import com.welvitix.android.common.binding.TextViewBinder;
import com.welvitix.android.common.manager.HeaderView;
import com.welvitix.android.common.manager.ListUtil;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.SpaceItemDecoration;
import com.welvitix.android.common.ui.component.RefreshLayout;
import com.welvitix.android.common.ui.component.RefreshView;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.stat.AppEventStat;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.PageNames;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.AnimationInfo;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.vm.GameViewModel;
import com.welvitix.android.module.videoplayer.stat.PlayerStats;
import com.welvitix.android.module.videoplayer.PlayerManager;
import com.welvitix.android.module.videoplayer.callback.CoverLoader;
import com.welvitix.android.module.videoplayer.callback.StatusListener;
import com.welvitix.android.module.videoplayer.controller.VideoPlayerController;
import com.welvitix.android.support.items.ListItemViews;
import com.welvitix.android.support.items.VideoPostItem;
import com.welvitix.android.support.items.VideoPostStyle1Renderer;
import com.welvitix.android.support.items.VideoPostStyle2Renderer;

import java.util.HashMap;
import java.util.List;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.FragmentLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@FragmentLayout(layout = R.layout.fragment_game_detail, container = R.id.easyfragment_contrib_layout_content_container)
public class GameDetailView extends AnimationBaseView<GameViewModel> {

	@BindViewId(R.id.rv_game)
	private RecyclerView gameRecyclerView;
	@BindViewId(R.id.refresh_layout)
	private RefreshLayout refreshLayout;

	/**
	 * Created in runExitAnimation during loadData; it is null before that, which is why the state
	 * subscriber checks it before use.
	 */
	private FooterLoader<ListItem> listAdapter;

	VideoPlayerController videoPlayer;
	CoverHolder iconTransition;
	private Game game;

	/**
	 * Assigned by the GameHeaderView constructor; the player layout is inflated into it and its
	 * first child becomes the player view.
	 */
	private ViewGroup videoContainer;

	/**
	 * True only after playback has begun following the header expand, false once collapseHeader
	 * pauses it; onResume acts only when this is true.
	 */
	private boolean videoPlaying = false;

	private GameHeaderView headerView;
	private HeaderView headerBar;

	/**
	 * True while the game info page is opened over this one, so onCovered keeps the player;
	 * onUncovered clears it.
	 */
	private boolean detailOpened = false;

	/**
	 * Guards playBannerVideo against building a second player; only releasePlayer clears it.
	 */
	private boolean videoInited = false;

	/**
	 * Extra stat entries from the "stat" argument, merged last into every buildStatMap result.
	 */
	private HashMap statMap;

	@Override
	public boolean canSwipeToHide() {
		return false;
	}

	@Override
	public String getStatPageName() {
		return "game_detail";
	}

	/**
	 * The game must be read before the download buttons and bindGameInfo use it, and the
	 * headerView built here is later added to the list in runExitAnimation and used by
	 * getAnimatedTarget.
	 */
	@Override
	public void onShow() {
		super.onShow();
		runEnterAnimation();
		headerBar = new HeaderView(this, R.layout.game_detail_header_bar_layout);
		DownloadButton downloadButtonInToolbar = (DownloadButton) headerBar.findViewInBar(R.id.btn_download);
		downloadButtonInToolbar.setGame(game);
		// buildStatMap reads game, so this must follow runEnterAnimation.
		downloadButtonInToolbar.setStatMap(buildStatMap("header"));

		headerView = new GameHeaderView(getContext());
		ImageViewBinder iconValue = ImageOptions.appIconOptions((ImageView) headerView.findViewById(R.id.iv_game_icon));
		presenter.bindValue("view_game_icon", iconValue);
		presenter.bindValue("view_game_name", new TextViewBinder((TextView) headerView.findViewById(R.id.tv_game_name)));
		presenter.bindValue("view_game_size", new TextViewBinder((TextView) headerView.findViewById(R.id.tv_game_size)));
		presenter.bindValue("view_game_desc", new TextViewBinder((TextView) headerView.findViewById(R.id.tv_game_desc)));
		presenter.bindValue("view_toolbar_title", headerBar.getTitleBar());

		// When the page was opened with "package_name", this game carries only its package name.
		presenter.getViewModel().bindGameInfo(game);

		DownloadButton downloadButton = (DownloadButton) headerView.findViewById(R.id.btn_download);
		downloadButton.setGame(game);
		downloadButton.setStatMap(buildStatMap("card"));
	}

	// Reads the game and the stat map from the fragment arguments
	private void runEnterAnimation() {
		String packageName = getArgumentsSafe().getString("package_name");
		// A non-empty package name argument takes priority over a parcelled game and yields a bare
		// Game holding just that name.
		if (TextUtils.isEmpty(packageName)) {
			game = (Game) getArgumentsSafe().getParcelable("arg_game");
		} else {
			game = new Game();
			game.packageName = packageName;
		}
		statMap = (HashMap) getArgumentsSafe().getSerializable("stat");
	}



	@Override
	protected View getAnimatedTarget() {
		// An entry transition that carries a drawable animates the icon alone; otherwise the whole
		// info block is the target.
		return animationInfo.getDrawable() != null ? headerView.findViewById(R.id.iv_game_icon) :
				headerView.findViewById(R.id.layout_game_info);
	}

	@Override
	protected void onAnimationProgress(float process) {
		super.onAnimationProgress(process);
		// The list fades in with the transition, going from alpha 0 to 1 as progress runs from 0
		// to 1.
		gameRecyclerView.setAlpha(process);
	}

	@Override
	protected void loadData() {
		super.loadData();
		runExitAnimation();

		// Feeds view-model list data to the adapter; openVideoDetail later reads the same key back
		// to get the current list.
		presenter.bindValue("bind_key_simple_list_data", listAdapter.getPresenter());

		// When this is false, the base bindLoadState maps load states onto the refresh layout and
		// adapter instead.
		if (shouldAnimate()) {
			presenter.bindToKeys("io_start", "io_success", "io_fail",
					"io_no_data", "io_no_more_data", "io_load_error", "io_network_error",
					"io_reload_fail"
			).subscribe((state, value) -> {
				if (listAdapter != null) {
					EasyFragmentLogger.info("state = %s", state);
					// io_start and io_success both try the banner, since bannerVideo may only be
					// known after the detail has loaded.
					if ("io_start".equals(state)) {
						onShowVideo();
					} else if ("io_success".equals(state)) {
						// A finished pull-to-refresh resets the adapter so page 1 replaces the old
						// items instead of being appended.
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
							listAdapter.reset();
						}
						listAdapter.setState(2);
						playBannerVideo();
					} else if ("io_fail".equals(state)) {
					} else if ("io_load_error".equals(state)) {
						// The event value carries the page that failed, falling back to 1 when it
						// is null; for example, a value of 3 stores page 3 on the adapter before
						// the footer switches to state 3.
						int pageIndex = value == null ? 1 : (int) value;
						listAdapter.setPageIndex(pageIndex);
						listAdapter.setState(3);
						EasyFragmentLogger.info("onLoadMore pageIndex = %d", pageIndex);
					} else if ("io_no_more_data".equals(state)) {
						listAdapter.setState(4);
					} else if ("io_no_data".equals(state)) {
					} else if ("io_network_error".equals(state)) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
							listAdapter.reset();
						}
						listAdapter.setState(3);
						presenter.getViewModel().handleNoNet();
					} else if ("io_reload_fail".equals(state)) {
						if (refreshLayout.isRefreshing()) {
							refreshLayout.setRefreshing(false);
						}
					}
					// Every state is tracked, including those with empty branches; a null value is
					// sent as the text "null".
					ViewTracker.trackEvent(PageNames.getPageName(this), state,
							presenter.buildPageParams(String.valueOf(value)));
				}
			});
		} else {
			bindLoadState(refreshLayout, listAdapter);
		}
	}

	@Override
	protected void setupListeners() {
		// Starts the first load: page 1, not a refresh.
		requestDetail(1, false);
	}

	@Override
	protected void onAfterShown() {

		// Footer paging is disabled while page 1 reloads with refresh set; the io_success and
		// io_network_error branches then reset the adapter.
		refreshLayout.setOnRefreshListener(() -> {
			listAdapter.setEnabled(false);
			requestDetail(1, true);
		});
		headerView.findViewById(R.id.tv_game_desc_more).setOnClickListener(v -> {
			View target = headerView.findViewById(R.id.layout_game_info);
			AnimationInfo animationInfo = TransitionHelper.getAnimationInfo(target);
			CommunityNavigator.showGameInfo(getEasyFragmentActivity(), presenter.getViewModel().getGame(), animationInfo);
			// Set before collapsing so that onCovered, when the info page covers this one, keeps
			// the player instead of releasing it.
			detailOpened = true;
			collapseHeader();
			ViewTracker.trackClickWithSource(getStatPageName(), "item_more", null);
		});

		// The toolbar's progress follows scrolling across the header's measured height, and every
		// progress callback tries to collapse the header, which pauses the banner video.
		headerBar.bindRecyclerView(gameRecyclerView, () -> headerView.getMeasuredHeight());
		headerBar.addProgressListener(alpha -> {
			EasyFragmentLogger.debug("process %f", alpha);
			collapseHeader();
		});
	}

	/**
	 * Every list load goes through here, keyed by the game's package name; refresh is true only
	 * for pull-to-refresh.
	 */
	private void requestDetail(int page, boolean refresh) {
		presenter.getViewModel().requestGameDetail(page, game.packageName, refresh);
	}

	// Builds the list adapter with its header, item configs, decoration and paging
	private void runExitAnimation() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false);
		listAdapter = new FooterLoader<>();
		// A footer retry re-requests the given page without refresh.
		listAdapter.setRetryListener((view, page) -> requestDetail(page, false));
		listAdapter.create(getContext(), builder -> {
			RefreshView header = new RefreshView(getContext());
			header.setMarginTop(ScreenUtil.dpToPx(10));
			builder.setRecyclerView(gameRecyclerView)
					.setLayoutManager(layoutManager)
					.setHeader(header, true)
					.addHeader(headerView, true)
					.addItemBinder(new NetworkFailItemConfig(getStatPageName()))
					.addItemBinder(new NoVideoItemConfig(getStatPageName(), view -> {
						// The create-video button opens recording with no transition info.
						CommunityNavigator.showRecordStart(getEasyFragmentActivity(), (AnimationInfo) null);
					}))
					.addItemBinder(new VideoPostStyle1Renderer(getContext(), getStatPageName(),
							new VideoPostStyle1Renderer.VideoPostStyle1Listener() {
								@Override
								public void onVideoPostClick(View view, VideoPost post, int position) {
									openVideoDetail(post, StatTags.getParams(view));
								}

								@Override
								public void onMoreClick(View view, String more) {
									ListItemViews.openPage(getEasyFragmentActivity(), more);
								}
							}))
					.addItemBinder(new VideoPostStyle2Renderer(getContext(), getStatPageName(),
							new VideoPostStyle2Renderer.VideoPostStyle2Listener() {
								@Override
								public void onVideoPostClick(View view, VideoPost post, int position) {
									openVideoDetail(post, StatTags.getParams(view));
								}

								@Override
								public void onMoreClick(View view, String more) {
									ListItemViews.openPage(getEasyFragmentActivity(), more);
								}
							}))
					.addItemBinder(new VideoPostItem(getStatPageName(), new VideoPostItem.VideoPostClickListener() {
						@Override
						public void onUserClick(View view, VideoPost videoPost, View v) {
							openUserProfile(videoPost);
						}

						@Override
						public void onHeaderClick(View view, VideoPost videoPost, View v) {
							openVideoDetail(videoPost, StatTags.getParams(view));
						}

						@Override
						public void onGameClick(View view, Game game) {
							ImageView thumbnailView = (ImageView) view.findViewById(R.id.iv_game_icon);
							// The previous CoverHolder is unregistered before the new one is
							// added, so only the latest clicked icon is tracked.
							removeLifecycleAwareObject(iconTransition);
							iconTransition = new CoverHolder(thumbnailView);
							addLifecycleAwareObject(iconTransition);
							CommunityNavigator.showGameDetail(getEasyFragmentActivity(), game,
									TransitionHelper.getAnimationInfo(thumbnailView));
						}
					}).addItemListener((view, holder, videoPost, position) -> {
						// Every post item bound here hides its game icon.
						holder.findView(R.id.iv_game_icon).setVisibility(View.GONE);
					}))
					.setItemDecoration(
							new SpaceItemDecoration(getResources().getColor(R.color.home_item_decoration),
									8, (position, type) -> {
								int padding = 0;
								// the first two list entries are the headers
								if (presenter.getViewModel().showGameDetailDivider(type - 2)) {
									padding = ScreenUtil.dpToPx(8);
								}
								return padding;
							}))
					.setScrollCallback(pageIndex -> {
						// Reaching the end sets footer state 1 and requests the page the adapter
						// asks for.
						listAdapter.setState(1);
						requestDetail(pageIndex, false);
					});
		});

	}

	@Override
	protected void onReload() {
		super.onReload();
		requestDetail(1, false);
	}

	@Override
	protected void onShowVideo() {
		super.onShowVideo();
		playBannerVideo();
	}

	/**
	 * Needs a banner video with a non-empty play URL and an existing container; if any is missing,
	 * videoInited stays false so later calls from io_success, onUncovered or onResume try again.
	 */
	private void playBannerVideo() {
		if (!videoInited) {
			VideoPost post = presenter.getViewModel().getGame().bannerVideo;
			if (post != null && !TextUtils.isEmpty(post.playUrl)  && videoContainer != null) {
				// videoInited is set even when a player already exists, so this path starts
				// playback at most once until releasePlayer clears the flag.
				if (videoPlayer == null) {
					startVideoPlayer(post, post.playUrl);
				}
				videoInited = true;
			}
		}
	}

	/**
	 * Inflates into videoContainer and wraps its first child, so the container must be empty;
	 * releasePlayer empties it. Playback waits for onPlayReady, which runs the header expand and
	 * plays only when that animation ends.
	 */
	private void startVideoPlayer(VideoPost post, String playUrl) {
		View.inflate(getContext(), R.layout.layout_video_player_view, videoContainer);
		videoPlayer = new VideoPlayerController(getEasyFragmentActivity(), videoContainer.getChildAt(0))
				.setUrl(playUrl)
				.setVideoPost(post)
				.setThumbnailLoader((CoverLoader) imageView -> {
					GlideImageLoader.getInstance()
							.loadWithPlaceholder(imageView, post.coverPictureUrl, R.drawable.default_video_thumbnail);
				})
				.setStatusListener(new StatusListener() {
					@Override
					public void onPlayReady() {
						headerView.expand(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// The player may have been released during the 400 ms expand. The
								// listener removes itself so later reuse of this animator does not
								// replay.
								if (videoPlayer != null) {
									PlayerStats.reportPostEvent("player_start", post, null);
									videoPlayer.play();
									videoPlaying = true;
								}
								if (animation != null) {
									animation.removeListener(this);
								}
							}
						});
					}

					@Override
					public void onRequestCollapse() {
						// Collapse and expand requested by the controller run without listeners,
						// so they neither pause nor start playback.
						headerView.collapse(null);
					}

					@Override
					public void onRequestExpand() {
						headerView.expand(null);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		EasyFragmentLogger.debug("player onResume");
		// Only a banner that was playing is restored: an existing player resumes with autoplay
		// off; otherwise playBannerVideo rebuilds one.
		if (videoPlaying) {
			runEnterAnimation();
			if (videoPlayer != null) {
				videoPlayer.setAutoPlay(false);
				videoPlayer.resume();
			} else {
				playBannerVideo();
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		EasyFragmentLogger.debug("player onPause");
		// Pauses through the shared PlayerManager and reports a stop against the banner video when
		// the game has one.
		if (videoPlayer != null) {
			PlayerManager.getInstance().pause();
			if (presenter.getViewModel().getGame() != null
					&& presenter.getViewModel().getGame().bannerVideo != null) {
				PlayerStats.report("player_stop", videoPlayer, presenter.getViewModel().getGame().bannerVideo);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EasyFragmentLogger.debug("player onDestroy");
		releasePlayer();
	}

	private void releasePlayer() {
		// Does nothing while the player is in autoplay. Otherwise it reports the finish, releases
		// the shared player, empties the container and clears videoInited so the next
		// playBannerVideo rebuilds the player.
		if (videoPlayer != null && !videoPlayer.isAutoPlay()) {
			EasyFragmentLogger.debug("mApolloPlayView.onlyDestroyPlayer()");
			if (presenter.getViewModel().getGame() != null
					&& presenter.getViewModel().getGame().bannerVideo != null) {
				PlayerStats.report("player_finish", videoPlayer, presenter.getViewModel().getGame().bannerVideo);
			}
			PlayerManager.getInstance().release();
			videoPlayer = null;
			if (videoContainer != null) {
				videoContainer.removeAllViews();
			}
			videoInited = false;
		}
	}

	@Override
	public void onUncovered() {
		super.onUncovered();
		EasyFragmentLogger.debug("onUncovered");
		// Coming back from a covering page retries the banner and clears detailOpened.
		playBannerVideo();
		detailOpened = false;
	}

	@Override
	public void onUncover() {
		super.onUncover();
		EasyFragmentLogger.debug("onUncover");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EasyFragmentLogger.debug("onDestroyView");
	}

	@Override
	public void onCover() {
		super.onCover();
		EasyFragmentLogger.debug("onCover");
	}

	@Override
	public void onCovered() {
		super.onCovered();
		EasyFragmentLogger.debug("onCovered");
		// Keeps the player only while the game info page is the one covering this page.
		if (!detailOpened) {
			releasePlayer();
		}
	}

	private void openVideoDetail(VideoPost post, HashMap<String, Object> params) {
		AppEventStat.logPreset(post.reqSource != null, "videoDetail");
		List list = (List) presenter.getViewModel()
				.getBindingValue("bind_key_simple_list_data");
		// Passes the whole current list as an ArrayList with index 0.
		CommunityNavigator.showHorizontalVideoDetail(getEasyFragmentActivity(), post, ListUtil.toArrayList(list), 0, params);
	}

	private void openUserProfile(VideoPost videoPost) {
		long selfId = UserSession.getUserId();
		// Nothing opens for a null post or for the signed-in user's own post.
		if (videoPost != null && selfId != videoPost.uid) {
			UserInfo userInfo = UserInfo.extractUserInfo(videoPost);
			CommunityNavigator.showUserHomePage(getEasyFragmentActivity(), userInfo);
		}
	}

	private void collapseHeader() {
		// Acts only on an expanded, idle header, so repeated scroll callbacks do not restart the
		// collapse; the video pauses as the collapse starts and shows its preparing state once it
		// ends.
		if (headerView != null && headerView.expanded && !headerView.isAnimating()) {
			headerView.collapse(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					if (videoPlayer != null) {
						PlayerManager.getInstance().pause();
						videoPlaying = false;
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (videoPlayer != null) {
						videoPlayer.showPreparing();
					}
					if (animation != null) {
						animation.removeListener(this);
					}
				}
			});
		}
	}

	/**
	 * Adds base keys first, then argument entries, which replace equal keys; for source "header"
	 * the map holds ac_sub_ct "game_detail", the package name and section "header", unless the
	 * arguments also carry a "section".
	 */
	private HashMap<String, Object> buildStatMap(String source) {
		HashMap statMap = new HashMap();
		statMap.put("ac_sub_ct", getStatPageName());
		if (game != null) {
			statMap.put("package_name", game.packageName);
		}
		statMap.put("section", source);
		if (this.statMap != null) {
			statMap.putAll(this.statMap);
		}
		return statMap;
	}

	/**
	 * Header whose height runs from collapsedHeight to collapsedHeight plus expandHeight; expanded
	 * flips as soon as an animation starts, not when it ends.
	 */
	class GameHeaderView extends RelativeLayout {
		ValueAnimator animator;
		int collapsedHeight = -1;
		int expandHeight;

		boolean expanded;

		public GameHeaderView(@NonNull Context context) {
			super(context);
			View.inflate(getContext(), R.layout.game_detail_header_layout, this);
			collapsedHeight = getResources().getDimensionPixelSize(R.dimen.game_detail_app_bar);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight));
			videoContainer = (ViewGroup) findViewById(R.id.video_play_container);

			View layoutInfo = findViewById(R.id.layout_game_info);
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Measured once, then the listener removes itself. For a width of 1080, 1080 /
					// 16 * 9 gives 603 in integer math; with a collapsed height of 300 and an info
					// height of 200, expandHeight is 603 - 100 + 20dp.
					expandHeight = getMeasuredWidth() / 16 * 9 - (collapsedHeight - layoutInfo.getMeasuredHeight()) + ScreenUtil.dpToPx(20);
					GameHeaderView.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}

		boolean isAnimating() {
			return animator != null && animator.isRunning();
		}

		/**
		 * The float height is truncated to whole pixels.
		 */
		private void setHeight(float height) {
			ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
			layoutParams.height = (int) height;
			this.setLayoutParams(layoutParams);
		}

		/**
		 * A running animation is cancelled first; Animator.cancel still delivers onAnimationEnd,
		 * so an expand listener waiting to start play also runs when the expand is cut short.
		 */
		public void expand(Animator.AnimatorListener listener) {
			cancelAnimation();
			animator = ValueAnimator.ofFloat(0, 1);
			animator.addUpdateListener(animation -> {
				float value = animation.getAnimatedFraction();
				this.setHeight(expandHeight * value + collapsedHeight);
			});
			if (listener != null) {
				animator.addListener(listener);
			}
			animator.setDuration(400);
			animator.start();
			expanded = true;
		}

		/**
		 * Uses the same 0 to 1 fraction as expand, with the height applied in reverse over 400 ms.
		 */
		public void collapse(Animator.AnimatorListener listener) {
			cancelAnimation();
			animator = ValueAnimator.ofFloat(0, 1);
			animator.addUpdateListener(animation -> {
				float value = animation.getAnimatedFraction();
				this.setHeight(expandHeight * (1 - value) + collapsedHeight);
			});
			if (listener != null) {
				animator.addListener(listener);
			}
			animator.setDuration(400);
			animator.start();
			expanded = false;
		}

		private void cancelAnimation() {
			if (animator != null && animator.isRunning()) {
				animator.cancel();
			}
		}
	}

	/**
	 * List row for items of type -20, sized to the screen height minus the app-bar height; it
	 * binds no data.
	 */
	public class NetworkFailItemConfig implements RecyclerBinder.ItemDescriptor<ListItem> {
		private String pageName;

		public NetworkFailItemConfig(String pageName) {
			this.pageName = pageName;
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_game_detail_network_fail;
		}

		@NonNull
		@Override
		public RecyclerBinder.ItemViewBinder getViewBinder() {
			return (view, holder) -> {
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
				int headerBarHeight = getResources().getDimensionPixelSize(R.dimen.game_detail_app_bar);
				layoutParams.height = ScreenUtil.getScreenHeight() - headerBarHeight;
				holder.getItemView().setLayoutParams(layoutParams);
			};
		}

		@NonNull
		@Override
		public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
			return (view, holder, listItem, dataType) -> {
			};
		}

		@Nullable
		@Override
		public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
			return listItem -> -20 == listItem.type;
		}
	}

	public interface OnCreateVideoListener {
		void onClick(View view);
	}

	/**
	 * List row for items of type -12, sized like the network-fail row; its create-video text
	 * forwards clicks to the listener when one is given.
	 */
	public class NoVideoItemConfig implements RecyclerBinder.ItemDescriptor<ListItem> {
		private String pageName;
		private OnCreateVideoListener createVideoListener;

		public NoVideoItemConfig(String pageName, OnCreateVideoListener listener) {
			this.pageName = pageName;
			this.createVideoListener = listener;
		}

		@Override
		public int getLayoutId() {
			return R.layout.item_game_detail_no_video;
		}

		@NonNull
		@Override
		public RecyclerBinder.ItemViewBinder getViewBinder() {
			return (view, holder) -> {
				RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
				int headerBarHeight = getResources().getDimensionPixelSize(R.dimen.game_detail_app_bar);
				layoutParams.height = ScreenUtil.getScreenHeight() - headerBarHeight;
				holder.getItemView().setLayoutParams(layoutParams);
				if (createVideoListener != null) {
					View createVideoText = holder.findView(R.id.tv_create_video);
					createVideoText.setOnClickListener(v -> createVideoListener.onClick(v));
				}
			};
		}

		@NonNull
		@Override
		public RecyclerBinder.ItemDataBinder<ListItem> getDataBinder() {
			return (view, holder, listItem, dataType) -> {
			};
		}

		@Nullable
		@Override
		public RecyclerBinder.ItemDataTypeTeller<ListItem> getDataTypeTeller() {
			return listItem -> -12 == listItem.type;
		}
	}
}
