/*
 * Shows one community video post as a full-screen detail view: date, title, author, counters,
 * linked game card, follow and like state, and an embedded video player. On show it reads the post
 * and its neighbours from the fragment arguments into the view model, subscribes to the view
 * model's detail, like and follow events, and then requests the full detail. Each successful
 * detail response replaces the stored post and rebinds every view, which also starts playback when
 * this item is current. The nullable playerController is the one piece of playback state, created
 * once by startPlayer and cleared by releasePlayer. Lifecycle callbacks, cover events and position
 * events decide when it is created, paused, resumed or released. Clicks and over-scroll gestures
 * open the author, game, share and daily-best screens, and each click is tagged with statistics.
 */
package com.welvitix.android.module.community.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.welvitix.R;
import com.welvitix.android.common.manager.LikeHelper;
import com.welvitix.android.common.manager.TransitionHelper;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.youtube.TimedCallback;
import com.welvitix.android.common.youtube.YoutubeUrlParser;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.common.ui.DownloadButton;
import com.welvitix.android.common.ui.FollowView;
import com.welvitix.android.common.ui.FontTextView;
import com.welvitix.android.common.ui.ImageOptions;
import com.welvitix.android.common.ui.OverScrollLayout;
import com.welvitix.android.lib.dialog.ConfirmDialog;
import com.welvitix.android.lib.dialog.DialogFactory;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.event.VideoPostEvent;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.AnimationInfo;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.module.community.pojo.base.Game;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.community.visibility.CoverHolder;
import com.welvitix.android.module.community.vm.VideoDetailViewModel;
import com.welvitix.android.module.videoplayer.PlayerManager;
import com.welvitix.android.module.videoplayer.controller.VideoPlayerController;
import com.welvitix.android.module.videoplayer.stat.PlayerStats;
import com.welvitix.android.module.videoplayer.util.VideoUrlResolver;
import com.welvitix.android.common.manager.StringUtils;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.EasyFragment;
import net.neevek.android.lib.easyfragment.LifecycleAwareObject;
import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * A dialog-style page whose views are found through the bound ids below, and whose data, events
 * and click wiring go through the view model helper $.
 */
@DialogLayout(R.layout.fragment_video_detail_normal)
public class NormalVideoDetailView extends SimpleBaseView<VideoDetailViewModel> {


    /**
     * Its spring-back listener, set in onShown, turns a long enough over-scroll into navigation to
     * the game or the author page.
     */
    @BindViewId(R.id.over_scroll_layout)
    OverScrollLayout overScrollLayout;

    /**
     * Holds the game icon that the over-scroll transition starts from, and is the view a
     * CoverHolder wraps during that transition.
     */
    @BindViewId(R.id.layout_game_info_card)
    View gameInfoCard;

    @BindViewId(R.id.iv_user_icon)
    ImageView userIcon;

    /**
     * Its translationY is subtracted from transition rectangles, so the animation starts where the
     * icon is actually drawn after scrolling.
     */
    @BindViewId(R.id.scroll_content)
    View scrollContent;

    // 显示点赞数量
    @BindViewId(R.id.tv_like)
    FontTextView likeView;

    @BindViewId(R.id.video_play_container)
    private ViewGroup videoPlayContainer;

    /**
     * Null means no player exists. startPlayer only builds one while this is null, and
     * releasePlayer sets it back to null so a later playVideo can build a new one.
     */
    VideoPlayerController playerController;

    @BindViewId(R.id.tv_follow_btn)
    private FollowView followButton; // 确定关注情况

    /**
     * Raw statistics parameters from the "stat" argument, loaded in loadVideoPostArg. They are
     * sent with tracked events, handed to the player, and merged into every map buildStatMap
     * returns.
     */
    private HashMap statMap;

    // 下载按钮
    @BindViewId(R.id.btn_download)
    DownloadButton downloadButton;
    /**
     * At most one transition observer is registered at a time; each navigation removes the
     * previous one before adding its own CoverHolder.
     */
    private LifecycleAwareObject transitionObserver;


    /**
     * Follow state that drives updateFollowButton: -1 when nobody is logged in, otherwise the
     * post's followType or the value from a follow success event.
     */
    private int followType;

    @Override
    public String getPageAlias() {
        return "video_detail";
    }


    /**
     * The listener reacts only when a spring-back starts. Type 2 needs a value below -50dp and
     * opens the game detail; type 1 needs a value above 50dp and opens the author's home page.
     * Smaller pulls do nothing.
     */
    private void setupSpringBack() {
        overScrollLayout.setSpringBackListener(new OverScrollLayout.SpringBackListener() {
            @Override
            public void onSpringBackStart(int type, float value) {
                if (type == 2 && value < -ScreenUtil.dpToPx(50.0F)) {
                    VideoPost videoPost = $.getViewModel().getVideoPost();
                    // get the transition animation info
                    ImageView gameIcon = (ImageView) gameInfoCard.findViewById(R.id.iv_game_icon);
                    AnimationInfo animationInfo = TransitionHelper.getAnimationInfo(gameIcon);
                    Rect outRect = new Rect(animationInfo.getRect());
                    // Moves the out-rect by the opposite of the content's translation. For
                    // example, with translationY 40 the rect is shifted 40px up.
                    outRect.offset(0, (int) -scrollContent.getTranslationY());
                    animationInfo.setOutRect(outRect);
                    // Replaces any earlier observer so repeated gestures never leave two
                    // CoverHolders registered.
                    removeLifecycleAwareObject(transitionObserver);
                    transitionObserver = new CoverHolder(gameInfoCard);
                    addLifecycleAwareObject(transitionObserver);

                    CommunityNavigator.showGameDetail(getEasyFragmentActivity(), videoPost.game, animationInfo);
                } else if (type == 1 && value > ScreenUtil.dpToPx(50.0F)) {
                    // The author data is taken from the post itself, so the user page can open
                    // before its own data loads.
                    UserInfo userInfo = UserInfo.extractUserInfo($.getViewModel().getVideoPost());
                    AnimationInfo animationInfo = TransitionHelper.getAnimationInfo(userIcon);
                    Rect outRect = new Rect(animationInfo.getRect());
                    outRect.offset(0, (int) -scrollContent.getTranslationY());
                    animationInfo.setOutRect(outRect);
                    removeLifecycleAwareObject(transitionObserver);
                    transitionObserver = new CoverHolder(userIcon);
                    addLifecycleAwareObject(transitionObserver);
                    CommunityNavigator.showUserHomePageAnimated(
                            getEasyFragmentActivity(),
                            userInfo,
                            animationInfo
                    );
                }
            }

            @Override
            public void onSpringBackEnd(int type) {

            }
        });
    }


    @Override
    public void onShow() {
        // Order matters here. Observers are subscribed before requestDetail so its events are not
        // missed, and loadArguments fills the view model before requestDetail reads the post from
        // it.
        super.onShow();

        // init stats
        ViewTracker.trackEvent(getPageAlias(), "open", (HashMap) getArgumentsSafe().getSerializable("stat"));
        observeVideoPostIo();
        // The stat keys must be bound before bindVideoPost in onShown calls setValue on them.
        bindStatViews();

        // init  data from arguments or new created
        loadArguments();
        bindClicks();
        observeLike();
        observeFollow();

        // always request the detail
        requestDetail();
    }

    @Override
    public void onShown() {
        super.onShown();

        // Binds whatever post the view model holds at this point. It may still be the argument
        // copy, or an id-only placeholder, until the detail response arrives and rebinds.
        setupSpringBack();

        bindVideoPost($.getViewModel().getVideoPost());
    }

    /**
     * Maps each value key to a view, so bindVideoPost can fill everything through $.setValue. The
     * two image keys are bound to image options, so the values set on them are the avatar and icon
     * URLs.
     */
    private void bindStatViews() {
        $.bindView("view_publish_day", R.id.tv_day);
        $.bindView("view_publish_month", R.id.tv_month);
        $.bindView("view_video_title", R.id.tv_video_title);
        $.bindValue("view_user_icon", ImageOptions.avatarOptions((ImageView) findViewById(R.id.iv_user_icon)));
        $.bindView("view_user_name", R.id.tv_user_name);
        $.bindView("view_video_num", R.id.tv_video_num);
        $.bindView("view_play_num", R.id.tv_play_num);
        $.bindView("view_follow_num", R.id.tv_follow_num);
        $.bindView("view_like_num", R.id.tv_like);
        $.bindValue("view_game_icon", ImageOptions.appIconOptions((ImageView) findViewById(R.id.iv_game_icon)));
        $.bindView("view_game_title", R.id.tv_game_name);
        $.bindView("view_game_size", R.id.tv_game_size);
        bindStatTags();
    }

    private void bindVideoPost(VideoPost videoPost) {
        // Detail responses and player callbacks can arrive after the page is detached; this guard
        // keeps views and the player from being touched then.
        if (!isAdded()) {
            return;
        }

        // Index 0 of the result is used as the month and index 1 as the day.
        String[] monthAndDay = DateUtils.getMonthAndDay(videoPost.publishTime);
        $.setValue("view_publish_day", monthAndDay[1]);
        $.setValue("view_publish_month", monthAndDay[0]);
        $.setValue("view_video_title", videoPost.title);
        $.setValue("view_user_icon", videoPost.avatarUrl);
        $.setValue("view_user_name", videoPost.nickname);
        $.setValue("view_video_num", String.valueOf(videoPost.userVideoNum));
        $.setValue("view_play_num", getResources().getString(R.string.video_plays, videoPost.playNum));
        $.setValue("view_follow_num", String.valueOf(videoPost.userFollowNum));
        // This sets the like count shown in likeView, which isPostLiked below may raise by one.
        $.setValue("view_like_num", String.valueOf(videoPost.likeNum));


        // bind game data
        Game game = videoPost.game;
        if (game != null) {
            $.setValue("view_game_icon", game.iconUrl);
            $.setValue("view_game_title", game.title);
            downloadButton.setGame(game);

            downloadButton.setStatMap(buildStatMap(videoPost));
            // A size of zero or less leaves the size label with its previous text.
            if (game.size > 0) {
                $.setValue("view_game_size", Formatter.formatFileSize(getEasyFragmentActivity(), game.size));
            }
        }

        UserInfo userInfo = UserSession.getUserInfo();
        if (userInfo == null) {
            // A logged-out user gets -1, which updateFollowButton renders as the plain "follow"
            // button.
            this.followType = -1; // not logged in
        } else {
            this.followType = videoPost.followType;
        }

        updateFollowButton();
        // With no session the id is 0, so the follow button is hidden only if the author's uid is
        // also 0.
        long currentUid = userInfo != null ? userInfo.uid : 0L;
        followButton.setVisibility(currentUid == videoPost.uid ? View.GONE : View.VISIBLE);
        // isPostLiked also updates the displayed count, so it has to run after the like count has
        // been set above.
        if (isPostLiked(videoPost)) {
            likeView.setSelected(true);
        } else {
            likeView.setSelected(false);
        }
        // play video
        playVideo();

    }

    /**
     * 1.加载视频参数
     * 2.加载下一个视频参数
     * 3.加载播放类型
     * 4.加在当前的position 和 currentPosition
     */
    private void loadArguments() {
        // The post must be loaded first; loadPosition and the next-post value are read later by
        // isCurrent and playVideo.
        loadVideoPostArg();
        loadNextVideoPost();
        loadPlayerType();
        loadPosition();
    }

    /**
     * 1.加载视频的参数
     */
    private void loadVideoPostArg() {
        statMap = (HashMap) getArgumentsSafe().getSerializable("stat");
        // A full post in the arguments wins. Otherwise a placeholder is built from "post_id"
        // holding only the id, which is enough for requestDetail. A non-numeric id makes
        // Long.valueOf throw NumberFormatException. With neither argument, null is stored and
        // requestDetail requests nothing.
        VideoPost videoPost = getArgumentsSafe().getParcelable("arg_video_post");
        if (videoPost == null) {
            String postId = getArgumentsSafe().getString("post_id");
            if (!TextUtils.isEmpty(postId)) {
                videoPost = new VideoPost();
                videoPost.postId = Long.valueOf(postId);
            }

        }
        $.getViewModel().setVideoPost(videoPost);
    }

    /**
     * 2.下一个视频的参数
     */
    private void loadNextVideoPost() {
        VideoPost nextVideoPost = getArgumentsSafe().getParcelable("arg_next_video_post");
        // May be null. The view model's hasNextVideoPost then controls whether the player shows
        // its next-video countdown.
        $.getViewModel().setNextVideoPost(nextVideoPost);
    }

    /**
     * 3.视频播放类型
     */
    private void loadPlayerType() {
        getArgumentsSafe().getInt("arg_video_player_type", 0);
    }

    /**
     * 4. 加载视频位置信息
     */
    private void loadPosition() {
        // Both positions default to 0 when absent. They are read later by the view model's
        // isCurrent check, which gates playback.
        int position = getArgumentsSafe().getInt("arg_video_post_position", 0);
        int currentPosition = getArgumentsSafe().getInt("arg_video_post_current_position", 0);
        $.getViewModel().setVideoPostPosition(position);
        $.getViewModel().setVideoPostCurrentPosition(currentPosition);
    }

    private void observeVideoPostIo() {

       // Every detail event is tracked with the raw statMap. Only a success replaces the stored
       // post and rebinds the whole page, which can also start playback.
       $.observe("io_start", "io_success", "io_fail").subscribe((action, data) -> {


            ViewTracker.trackEvent(getPageAlias(), action, statMap);
            if ("io_success".equals(action)) {
                $.getViewModel().setVideoPost((VideoPost) data);
                bindVideoPost($.getViewModel().getVideoPost());
            }
        });
    }

    private void requestDetail() {
        ViewTracker.trackEvent(getPageAlias(), "request", statMap);
        if (null != statMap && statMap.containsKey("arg_message_id")) {

        }
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if (null != videoPost) {
            // The request uses only the post id and its request source, so an id-only placeholder
            // from the arguments is enough.
            $.getViewModel().requestVideoDetail(videoPost.postId, videoPost.reqSource);
        }
    }


    private void bindClicks() {
        $.setOnClickListener(R.id.iv_page_back, view -> {
            // The page is hidden before the player is released.
            hide(true);
            releasePlayer();
        });
        $.setOnClickListener(R.id.iv_user_icon, (view) -> {
            VideoPost videoPost = $.getViewModel().getVideoPost();
            UserInfo sessionUserInfo = UserSession.getUserInfo();
            // A logged-out viewer counts as uid 0. Tapping your own avatar does nothing.
            long mId = sessionUserInfo == null ? 0 : sessionUserInfo.uid;
            if (null != videoPost && mId != videoPost.uid) {
                UserInfo userInfo = UserInfo.extractUserInfo(videoPost);
                AnimationInfo animationInfo = TransitionHelper.getAnimationInfo(userIcon);
                Rect outRect = new Rect(animationInfo.getRect());
                outRect.offset(0, (int) -scrollContent.getTranslationY());
                animationInfo.setOutRect(outRect);
                removeLifecycleAwareObject(transitionObserver);
                transitionObserver = new CoverHolder(userIcon);
                addLifecycleAwareObject(transitionObserver);
                CommunityNavigator.showUserHomePageAnimated(
                        getEasyFragmentActivity(),
                        userInfo,
                        animationInfo
                );
                // The player is released after navigation starts; releasePlayer keeps it when it
                // is in auto-play mode.
                releasePlayer();

                StatTags.setParamsTag(view, buildStatMap(videoPost));
            }
        });
        $.setOnClickListener(R.id.tv_follow_btn, (view) -> {
            onFollowClick();
            StatTags.setParamsTag(view, buildStatMap($.getViewModel().getVideoPost()));
        });
        $.setOnClickListener(R.id.tv_like, (view) -> {
            VideoPost videoPost = $.getViewModel().getVideoPost();
            if (null != videoPost) {
                // The count and highlight do not change here. They are updated by likePost when
                // the "post_like_io_success" event arrives.
                $.getViewModel().postLike(videoPost.postId, 1);
                StatTags.setParamsTag(view, buildStatMap(videoPost));
            }
        });
        $.setOnClickListener(R.id.tv_share, (view) -> {
            final VideoPost videoPost = $.getViewModel().getVideoPost();
            if (null != videoPost) {
                CommunityNavigator.showVideoShare(getEasyFragmentActivity(), videoPost);
                StatTags.setParamsTag(view, buildStatMap(videoPost));
            }

        });
        // Game clicks are handled only when the post has a game; see onGameInfoClick.
        $.setOnClickListener(R.id.layout_game_info, (view) -> onGameInfoClick(view));
        $.setOnClickListener(R.id.layout_date, (view) -> {
            CommunityNavigator.showDailyBestGame(getEasyFragmentActivity());
            StatTags.setParamsTag(view, buildStatMap($.getViewModel().getVideoPost()));
        });


    }

    /**
     * Runs on like success. A post already liked on the server (isLiked == 1) or recorded locally
     * only shows a toast. Otherwise the shown count goes up by one, the like is stored through
     * LikeHelper, and the view is highlighted.
     */
    private void likePost() {
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if (videoPost == null) {
            return;
        }
        boolean localLiked = LikeHelper.isLiked(videoPost.postId);
        if (1 == videoPost.isLiked || localLiked) {
            ToastUtils.showLongToast(getResources().getString(R.string.has_liked));
        } else {
            int likeNum = incrementLikeCount();
            likeView.setText(String.valueOf(likeNum));
            LikeHelper.setLiked(videoPost.postId);
            likeView.setSelected(true);
            ToastUtils.showLongToast(getResources().getString(R.string.like_success));
        }
    }

    /**
     * Reads the count from likeView's text, not from the post. Text that is empty or fails
     * StringUtils.isNumeric counts as 0. For example "12" returns 13 and "" returns 1. Nothing is
     * written back; callers set the text.
     */
    private int incrementLikeCount() {
        String likeNumStr = likeView.getText().toString();
        int likeNum = 0;
        if (StringUtils.isNumeric(likeNumStr)) {
            if (!TextUtils.isEmpty(likeNumStr)) {
                likeNum = Integer.valueOf(likeNumStr);
            }
        }
        likeNum++;
        return likeNum;
    }

    /**
     * Besides answering, this updates the view. A post liked only locally, with server isLiked not
     * 1, has its shown count raised by one because the server number does not include that like.
     * For example, a server count of 41 shows 42. A post liked on the server is only highlighted.
     */
    private boolean isPostLiked(VideoPost post) {
        boolean localLike = LikeHelper.isLiked(post.postId);
        boolean liked = localLike || 1 == post.isLiked;
        if (liked) {
            if (1 != post.isLiked) {
                int likeNum = incrementLikeCount();
                likeView.setText(String.valueOf(likeNum));
            }
            likeView.setSelected(true);
        }
        return liked;
    }

    private void onGameInfoClick(View v) {
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if (null != videoPost && null != videoPost.game) {
            // Unlike the over-scroll path, this transition uses the icon's rectangle without
            // adjusting it for scrolling.
            ImageView gameIcon = (ImageView) findViewById(R.id.iv_game_icon);
            removeLifecycleAwareObject(transitionObserver);
            transitionObserver = new CoverHolder(gameIcon);
            addLifecycleAwareObject(transitionObserver);

            CommunityNavigator.showGameDetail(
                    getEasyFragmentActivity(),
                    videoPost.game,
                    TransitionHelper.getAnimationInfo(gameIcon)
            );
            releasePlayer();
            StatTags.setParamsTag(v, buildStatMap(videoPost));
        }
    }

    private void onFollowClick() {
        VideoPost videoPost = $.getViewModel().getVideoPost();
        if (null != videoPost) {
            if (UserSession.isLoggedIn()) { // 若已经登录，则直接发起关注改变请求
                // The view model turns the current followType into the follow action, so tapping
                // follows or unfollows depending on the current state.
                $.getViewModel().handleFollow(videoPost.uid, FollowersInfo.getFollowAction(followType));
            } else {
                // 若尚未登录,则弹出登录界面
                $.showDialog(buildFollowAction());
            }
        }
    }

    // 发起关注动作请求
    private ConfirmDialog buildFollowAction() {
        // Returns null when no post is loaded. Otherwise it returns a login dialog that carries
        // the post id and author uid, and after login hands its two callback values to the view
        // model so the follow can continue.
        VideoPost videoPost = $.getViewModel().getVideoPost();

        if (null == videoPost) {
            return null;
        }
        return DialogFactory.createLoginDialog(getEasyFragmentActivity(), (positive, des, extended) -> {
            $.getViewModel().handleFollowAfterGetVideoPost(des, extended); // 弹出登录对话框之后的回调函数
        }, videoPost.postId, videoPost.uid);
    }

    private void observeLike() {
        $.observe("post_like_io_start", "post_like_io_success", "post_like_io_fail")
                .subscribe((action, data) -> {
                    if ("post_like_io_success".equals(action)) {
                        // likePost decides whether the count really changes, so a success for a
                        // post already counted only shows a toast.
                        likePost();
                    } else if ("post_like_io_fail".equals(action)) {
                        ToastUtils.showLongToast(getResources().getString(R.string.like_fail));
                    }
                });
    }

    private void observeFollow() {
      $.observe("follow_io_start", "follow_io_success", "follow_io_fail", "need_to_login").subscribe((action, data) -> {
            if ("follow_io_success".equals(action)) {
                // The success payload is the new follow type as an int, and it replaces the state
                // bound from the post.
                followType = (int) data;
                updateFollowButton();
            } else if ("follow_io_fail".equals(action)) {
                ToastUtils.showLongToast(getResources().getString(R.string.follow_fail));
            } else if ("need_to_login".equals(action)) {
                // The view model asks for login here, for example after a follow attempt without a
                // session, and the same login dialog as onFollowClick is shown.
                $.showDialog(buildFollowAction());
            }
        });
    }

    /**
     * Type 1 shows the small follow icon and type 2 the friend icon, both with no text. Any other
     * value, including -1 for logged out, shows the follow icon with 7dp padding and a white 12sp
     * "follow" label.
     */
    private void updateFollowButton(){
        if (followType == 1) {
            followButton.setIconAndText(R.drawable.ic_follow_small, 0.0F, "", 0.0F, 0);
        } else if (followType == 2) {
            followButton.setIconAndText(R.drawable.ic_friend2, 0.0F, "", 0.0F, 0);
        } else {
            followButton.setIconAndTextRes(R.drawable.ic_follow2, ScreenUtil.dpToPx(7.0F), R.string.follow, ScreenUtil.spToPx(getEasyFragmentActivity(), 12.0F), getResources().getColor(R.color.color_ffffff));
        }
    }

    /**
     * Returns null for a null post. "ac_sub_ct" is put before statMap is merged, so a statMap
     * entry with that key replaces the page alias. The post and game keys are put after, so they
     * replace statMap values. For example, statMap {ac_sub_ct=feed} keeps "feed".
     */
    private HashMap buildStatMap(VideoPost videoPost) {
        if (videoPost == null) {
            return null;
        }
        HashMap stats = new HashMap();
        stats.put("ac_sub_ct", getPageAlias());
        if (statMap != null) {
            stats.putAll(statMap);
        }
        stats.put("post_id", videoPost.postId);
        Game game = videoPost.game;
        if (game != null) {
            stats.put("game_id", String.valueOf(videoPost.game.gameId));
            stats.put("package_name", game.packageName);
            stats.put("download_url", game.gpLink);
        }
        return stats;
    }

    /**
     * Starts playback only when all of these hold: a post with a playUrl exists, no controller
     * exists yet, and the view model reports this item as current. The next post's cover URL is
     * passed on for the countdown and is empty when there is no next post.
     */
    private void playVideo() {
        VideoPost videoPost = $.getViewModel().getVideoPost();

        if (null != videoPost && !TextUtils.isEmpty(videoPost.playUrl)) {

            String _nextCoverPictureUrl = "";
            VideoPost nextVideoPost = $.getViewModel().getNextVideoPost();
            if (null != nextVideoPost) {
                _nextCoverPictureUrl = nextVideoPost.coverPictureUrl;
            }

            // The resolved URL is the fallback used whenever the YouTube lookup returns no URL or
            // finishes without one.
            final String[] _urls = {VideoUrlResolver.resolveUrl(videoPost)};
            if (null == playerController) {
                final String nextCoverPictureUrl = _nextCoverPictureUrl;
                if ($.getViewModel().isCurrent()) {
                    String thirdPartyVideoId = videoPost.thirdPartyVideoId;
                    if (!TextUtils.isEmpty(thirdPartyVideoId)) {
                        // The lookup is asynchronous, so startPlayer checks isAdded and the
                        // controller again when the callback arrives.
                        YoutubeUrlParser.getInstance().requestUrl(thirdPartyVideoId, new
                                TimedCallback() {
                                    @Override
                                    public void onUrlReady(String videoUrl, long timeSpent) {
                                        EasyFragmentLogger.debug("url = %s, timeSpent = %d", videoUrl,
                                                timeSpent);
                                        // videoSource records that a YouTube lookup was used;
                                        // realVideoSource records which URL actually played,
                                        // switching to "self" when the lookup returns an empty
                                        // URL.
                                        videoPost.videoSource = "yt";
                                        videoPost.realVideoSource = "yt";
                                        videoPost.videoParseSpendTime = timeSpent;
                                        if (TextUtils.isEmpty(videoUrl)) {
                                            videoUrl = _urls[0];
                                            videoPost.realVideoSource = "self";
                                        }
                                        startPlayer(videoPost, videoUrl, nextCoverPictureUrl);
                                    }

                                    @Override
                                    public void onDone(long timeSpent) {
                                        EasyFragmentLogger.debug("timeSpent = %d", timeSpent);
                                        // Finishing without a URL plays the resolved URL; the
                                        // lookup time is still recorded on the post.
                                        videoPost.videoSource = "yt";
                                        videoPost.realVideoSource = "self";
                                        videoPost.videoParseSpendTime = timeSpent;

                                        startPlayer(videoPost, _urls[0], nextCoverPictureUrl);
                                    }
                                });
                    } else {
                        // Posts without a third-party id play the resolved URL directly.
                        videoPost.videoSource = "self";
                        videoPost.realVideoSource = "self";
                        startPlayer(videoPost, _urls[0], nextCoverPictureUrl);
                    }
                }
            }
        }
    }

    /**
     * Only the first call that finds the page added and no controller builds a player, so an extra
     * callback from an earlier playVideo is ignored.
     */
    private void startPlayer(VideoPost videoPost, String videoUrl, String finalNextVideoCoverPictureUrl) {
        if (!isAdded()) {
            EasyFragmentLogger.debug("fragment not added");
            return;
        }
        if (playerController != null) {
            return;
        }
        // The player view is inflated into the container, and its first child is taken as the
        // player root. Any earlier player view is removed first so the container starts out empty.
        videoPlayContainer.removeAllViews();
        View.inflate(getContext(), R.layout.layout_video_player_view, videoPlayContainer);
        playerController = new VideoPlayerController(getEasyFragmentActivity(), videoPlayContainer.getChildAt(0))
                .setUrl(videoUrl)
                .setStatParams(statMap)
                .setVideoPost(videoPost)
                .setThumbnailLoader(imageView -> GlideImageLoader.getInstance()
                        .loadWithPlaceholder(imageView, videoPost.coverPictureUrl, R.drawable.default_video_thumbnail))
                .setShowCountdown($.getViewModel().hasNextVideoPost())
                .setCountdownBinder(coverView -> GlideImageLoader.getInstance().loadIntoTarget(getEasyFragmentActivity(), finalNextVideoCoverPictureUrl,
                        new ViewTarget<View, Drawable>(coverView) {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition glideAnimation) {
                                EasyFragmentLogger.debug("finalNextVideoCoverPictureUrl %s", finalNextVideoCoverPictureUrl);
                                coverView.setBackgroundDrawable(resource);
                            }
                        }))
                .play();
        // One start event per created controller, sent after play() with the same stat parameters.
        PlayerStats.reportPostEvent("player_start", videoPost, statMap);
    }


    /**
     * An existing player is switched off auto-play and resumed. Otherwise playback starts
     * through playVideo, which only starts if this item is current.
     */
    @Override
    public void onResume() {
        super.onResume();
        EasyFragmentLogger.debug("player onResume");
        // play video
        if (playerController != null) {
            // Turning auto-play off means a later releasePlayer will actually release this
            // controller.
            playerController.setAutoPlay(false);
            playerController.resume();
        } else {
            playVideo();
        }
    }

    /**
     * The player is paused through the shared PlayerManager and a stop is reported. The controller
     * is kept, so onResume can resume it.
     */
    @Override
    public void onPause() {
        super.onPause();
        EasyFragmentLogger.debug("player onPause");
        // pause video
        if (playerController != null) {
            PlayerManager.getInstance().pause();
            PlayerStats.report("player_stop", playerController, $.getViewModel().getVideoPost());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EasyFragmentLogger.debug("player onDestroy");
        releasePlayer();
    }

    /**
     * A controller in auto-play mode is left alone. Otherwise a finish is reported, the shared
     * PlayerManager is released, and the field is cleared so playVideo can create a new player.
     */
    private void releasePlayer() {
        if (playerController != null && !playerController.isAutoPlay()) {
            EasyFragmentLogger.debug("mApolloPlayView.onlyDestroyPlayer()");
            PlayerStats.report("player_finish", playerController, $.getViewModel().getVideoPost());
            PlayerManager.getInstance().release();
            playerController = null;
        }
    }

    /**
     * The list position read from the "arg_video_post_position" argument.
     */
    public int getVideoPostPosition() {
        return $.getViewModel().getVideoPostPosition();
    }


    /**
     * 播放状态变化，这里描述的是当前item的播放与否，并且其他播放器可能被停掉
     */
    public void onPlayerStatusEvent(VideoPostEvent event) {
        // A null event post or no loaded post only logs a warning. Otherwise the selected position
        // is stored first, because isCurrent depends on it. The current item then starts or
        // resumes its player, and any other item releases its player.
        EasyFragmentLogger.debug("onPlayerStatusStopOrPlayEvent");
        final VideoPost selectedVideoPost = event.post;
        final int selectedPosition = event.position;

        if (null == selectedVideoPost) {
            EasyFragmentLogger.warn("onPlayerStatusStopOrPlayEvent selectedVideoPost null");
        } else if ($.getViewModel().getVideoPost() == null) {
            EasyFragmentLogger.warn("onPlayerStatusStopOrPlayEvent currentVideoPost null");
        } else {

            $.getViewModel().setVideoPostCurrentPosition(selectedPosition);
            if ($.getViewModel().isCurrent()) {
                if (playerController == null) {
                    playVideo();
                } else {
                    playerController.play();
                }
            } else {
                if (null != playerController) {
                    releasePlayer();
                }
            }
        }
    }

    /**
     * Playback restarts when the page is uncovered again; playVideo does nothing if a controller
     * already exists.
     */
    @Override
    public void onUncovered() {
        super.onUncovered();
        EasyFragmentLogger.debug("onUncovered");
        playVideo();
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

    /**
     * Covering by a dialog keeps playback. With no fragment manager, no top fragment, or any other
     * kind of fragment on top, the player is released.
     */
    @Override
    public void onCovered() {
        super.onCovered();
        EasyFragmentLogger.debug("onCovered");

        // keep the player if this view is covered by a dialog
        EasyFragment currentFragment =
                getEasyFragmentManager() == null ? null : getEasyFragmentManager().getTopFragment();
        if (currentFragment == null || !(currentFragment instanceof BaseDialogView)) {
            releasePlayer();
        }
    }

    /**
     * Names each clickable view for statistics; the click handlers attach their parameters to the
     * same views through StatTags.setParamsTag.
     */
    private void bindStatTags() {
        StatTags.setPageName(followButton, "relation");
        StatTags.setPageName(likeView, "like");
        StatTags.setPageName(userIcon, "avatar");
        StatTags.setPageName(findViewById(R.id.tv_share), "share");
        StatTags.setPageName(findViewById(R.id.layout_game_info), "game_info");
        StatTags.setPageName(findViewById(R.id.iv_play_zoom), "player_zoom");
        StatTags.setPageName(findViewById(R.id.layout_date), "date");
    }
}
