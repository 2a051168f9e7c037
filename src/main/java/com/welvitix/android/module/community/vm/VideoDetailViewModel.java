/*
 * Backs a video detail screen: it loads a VideoPost by id in several ways, sends like and follow
 * requests, starts app downloads, and holds the current post and its place in a playlist. Every
 * request reports through setState, using "io_start", "io_success" and "io_fail" for loading and
 * the POST_LIKE_* and FOLLOW_* keys for the actions, so the screen can follow each action
 * separately. The position fields relate the post this model holds to the one being played, and
 * mNextVideoPost records whether another post follows it.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.util.ResponseUtils;
import com.welvitix.android.module.music.download.AppDownloader;
import com.welvitix.android.module.community.event.LoginInfoHolder;
import com.welvitix.android.module.community.pojo.LoginInfo;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Function;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailViewModel extends BaseViewModel {

    public static final String VIEW_USER_ICON = "view_user_icon";
    public static final String VIEW_USER_NAME = "view_user_name";
    public static final String VIEW_PLAY_NUM = "view_play_num";
    public static final String VIEW_PUBLISH_DAY = "view_publish_day";
    public static final String VIEW_PUBLISH_MONTH = "view_publish_month";
    public static final String VIEW_VIDEO_TITLE = "view_video_title";
    public static final String VIEW_GAME_ICON = "view_game_icon";
    public static final String VIEW_GAME_TITLE = "view_game_title";
    public static final String VIEW_GAME_SIZE = "view_game_size";
    public static final String VIEW_LIKE_NUM = "view_like_num";
    public static final String VIEW_VIDEO_NUM = "view_video_num";
    public static final String VIEW_FOLLOW_NUM = "view_follow_num";
    public static final String VIEW_GAME_LABEL = "view_game_label";

    /**
     * BIND_KEY_LIKE_DATA receives the LoginInfo returned by postLike.
     */
    public static final String BIND_KEY_LIKE_DATA = "bind_key_like_data";
    public static final String BIND_KEY_FOLLOW_DATA = "bind_key_follow_data";

    /**
     * State keys for postLike: START before the request, SUCCESS with the whole response, FAIL on
     * error.
     */
    public static final String POST_LIKE_IO_START = "post_like_io_start";
    public static final String POST_LIKE_IO_SUCCESS = "post_like_io_success";
    public static final String POST_LIKE_IO_FAIL = "post_like_io_fail";

    /**
     * State keys shared by handleFollow and handleFollowAfterGetVideoPost; SUCCESS carries a
     * follow type integer.
     */
    public static final String FOLLOW_IO_START = "follow_io_start";
    public static final String FOLLOW_IO_SUCCESS = "follow_io_success";
    public static final String FOLLOW_IO_FAIL = "follow_io_fail";

    public static final int TYPE_VIDEO_POST_NORMAL = 0;
    @Deprecated
    public static final int TYPE_VIDEO_POST_DAILY = 1;

    /**
     * single
     */
    public static final int VIDEO_PLAY_TYPE_SINGLE = 0;
    /**
     * list
     */
    public static final int VIDEO_PLAY_TYPE_LIST = 1;

    /**
     * Which kind of post the screen shows, one of the TYPE_VIDEO_POST_* values; starts as normal.
     */
    private int mVideoPostType = TYPE_VIDEO_POST_NORMAL;
    /**
     * The post shown by this screen, set and read by the owner; none of the request methods here
     * store their result in it.
     */
    private VideoPost mVideoPost;

    /**
     * This post's index in the list and the index now playing; isCurrent compares the two.
     */
    private int mVideoPostPosition = 0;
    private int mVideoPostCurrentPosition = 0;
    //视频列表中的下一个视频
    private VideoPost mNextVideoPost;

    /**
     * Downloader used by downloadApp, which also tolerates it being null.
     */
    AppDownloader mDownloadModel = new AppDownloader();

    /**
     * Loads a daily post: the response is parsed on an io thread into a VideoPost from the
     * "videoPost" key, and the result is delivered on the main thread.
     */
    public void requestVideoDailyDetail(long postId, String reqSource) {
        setState("io_start");

        ApiService2.fetchVideoDailyDetail(postId, reqSource)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    // The anonymous TypeToken subclass captures the generic type so the parser can
                    // build a VideoPost.
                    Type typeOfT = new TypeToken<VideoPost>() {
                    }.getType();
                    return ResponseUtils.parseData(response, "videoPost", typeOfT);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o != null) {
                        setState("io_success", o);
                    }
                }, throwable -> {
                    setState("io_fail");
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                });
    }

    /**
     * Threading is left to ApiService2 here; a null post posts no state after "io_start".
     */
    public void requestVideoDetail(long postId, String reqSource) {
        setState("io_start");
        ApiService2.fetchVideoDetail(postId, reqSource)
                .subscribe(videoPost -> {
                    if (videoPost != null) {
                        setState("io_success", videoPost);
                    }
                }, throwable -> {
                    setState("io_fail");
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                });
    }

    public void requestVideoDetail(long postId, String reqSource, boolean needCache) {
        setState("io_start");
        // With needCache the request may accept a cached response up to 3 days stale; without it
        // null is passed as the cache control.
        okhttp3.CacheControl cacheControl = needCache ? new okhttp3.CacheControl.Builder().maxStale(3, TimeUnit.DAYS).build() : null;
        ApiService2.fetchVideoDetailWithCache(postId, reqSource, cacheControl)
                .subscribe(videoPost -> {
                    if (videoPost != null) {
                        setState("io_success", videoPost);
                    }
                }, throwable -> {
                    setState("io_fail");
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                });
    }

    /**
     * Sends a like request of the given type for postId. The response is delayed 300 ms, so START
     * stays posted at least that long before SUCCESS or FAIL.
     */
    public void postLike(long postId, int type) {
        setState(POST_LIKE_IO_START);
        RequestBody postBody = RequestFactory.postStatusRequest(postId, type);
        ApiManager.getApiService().postLike(postBody)
                .delay(300L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(objectBaseResponse -> {
                    // When the response carries a session id and a user, the session is stored and
                    // a LoginInfoHolder event is posted so EventBus subscribers see the new login.
                    LoginInfo info = objectBaseResponse.data;
                    if (info != null) {
                        setBindingValue(BIND_KEY_LIKE_DATA, info);
                        if (!TextUtils.isEmpty(info.sessionId) && info.user != null) {
                            UserSession.setSessionId(info.sessionId);
                            UserSession.setUserInfo(info.user);
                            EventBus.getDefault().post(new LoginInfoHolder(info));
                        }
                    }
                    // Success is posted with the whole response even when its data is null.
                    setState(POST_LIKE_IO_SUCCESS, objectBaseResponse);
                }, throwable -> {
                    setState(POST_LIKE_IO_FAIL);
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                });
    }

    /**
     * Posts FOLLOW_IO_SUCCESS with the follow type parsed by getFollowType; errors go to
     * handleThrowableState with FOLLOW_IO_FAIL.
     */
    public void handleFollow(long uid, int type) {
        setState(FOLLOW_IO_START);
        RequestBody followBody = RequestFactory.statusRequest(uid, type);
        ApiManager.getApiService().followUser(followBody)
                .compose(JsonResponses.getFollowType())
                .subscribe(integer -> setState(FOLLOW_IO_SUCCESS, integer), throwable -> handleThrowableState(throwable, FOLLOW_IO_FAIL));
    }

    /**
     * 通过视频id获取视频详情，然后再关注
     */
    public void handleFollowAfterGetVideoPost(long postId, long uid) {
        // Waits 2 s after the detail response, reads the post's followType, posts it as
        // FOLLOW_IO_SUCCESS, then sends a follow request for uid; the follow response itself is
        // ignored and only errors are reported.
        setState(FOLLOW_IO_START);
        RequestBody requestBody = RequestFactory.singleFieldRequest("postId", postId);
        ApiManager.getApiService().getVideoDetail(requestBody)
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> {
                    // Reads the post from the "videoPost" member of the response data and parses
                    // it with the shared JsonParser2 instance.
                    JsonObject jsonObject = response.data.getAsJsonObject("videoPost");
                    return (VideoPost) JsonParser2.getInstance().fromJson(jsonObject, new TypeToken<VideoPost>() {
                    }.getType());
                })
                .flatMap((Function<VideoPost, io.reactivex.ObservableSource<?>>) videoPost -> {
                    // The post's followType is posted before the follow request goes out, so the
                    // success state reflects the value read from the server, not the result of
                    // this follow.
                    setState(FOLLOW_IO_SUCCESS, videoPost.followType);
                    // Both branches send the same request: follow type 1 for uid.
                    if (videoPost.followType == 1 || videoPost.followType == 2) {
                        RequestBody followBody = RequestFactory.statusRequest(uid, 1);
                        return ApiManager.getApiService().followUser(followBody);
                    } else {
                        RequestBody followBody = RequestFactory.statusRequest(uid, 1);
                        return ApiManager.getApiService().followUser(followBody);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> {
                }, throwable -> handleThrowableState(throwable, FOLLOW_IO_FAIL));

    }

    /**
     * Returns false when no downloader is set, otherwise whatever the downloader reports for
     * packageName.
     */
    public boolean downloadApp(String packageName) {
        return mDownloadModel != null && mDownloadModel.download(packageName);
    }

    public void setVideoPost(VideoPost videoPost) {
        mVideoPost = videoPost;
    }

    public VideoPost getVideoPost() {
        return mVideoPost;
    }

    public int getVideoPostType() {
        return mVideoPostType;
    }

    public void setVideoPostType(int videoPostType) {
        mVideoPostType = videoPostType;
    }

    public int getVideoPostPosition() {
        return mVideoPostPosition;
    }

    public void setVideoPostPosition(int videoPostPosition) {
        mVideoPostPosition = videoPostPosition;
    }

    public int getVideoPostCurrentPosition() {
        return mVideoPostCurrentPosition;
    }

    public void setVideoPostCurrentPosition(int videoPostCurrentPosition) {
        mVideoPostCurrentPosition = videoPostCurrentPosition;
    }

    public VideoPost getNextVideoPost() {
        return mNextVideoPost;
    }

    public void setNextVideoPost(VideoPost nextVideoPost) {
        mNextVideoPost = nextVideoPost;
    }

    /**
     * True when the post this model holds is the one now playing, e.g. position 3 with current
     * position 3.
     */
    public boolean isCurrent() {
        return mVideoPostCurrentPosition == mVideoPostPosition;
    }

    public boolean hasNextVideoPost() {
        return mNextVideoPost != null;
    }
}
