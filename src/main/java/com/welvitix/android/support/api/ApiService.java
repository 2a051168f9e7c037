/*
 * Declares the main API endpoints as Retrofit methods, which ApiManager turns into a proxy using
 * the RxCallAdapterFactory adapter. Each method posts a request body that the caller builds and
 * returns an Observable of the decoded reply. That reply is mostly a BaseResponse wrapping a raw
 * JsonObject, which callers read themselves. Paths start with a slash, so Retrofit resolves them
 * from the host root and drops any path part of the base URL.
 */
package com.welvitix.android.support.api;

import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.module.community.pojo.LoginInfo;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * 登录注册
     */
    @POST("/loginWithThirdPartyAccount")
    Observable<BaseResponse<LoginInfo>> login(@Body RequestBody body);

    /**
     * Declared with the raw BaseResponse type and no type argument, as saveGameFollow is, so no
     * payload class is named for the reply.
     */
    @POST("/logout")
    Observable<BaseResponse> logout(@Body RequestBody body);

    /**
     * 首页
     */
    @POST("/v2/page/category")
    Observable<BaseResponse<JsonObject>> getFeedMore(@Body RequestBody body);

    /**
     * This path is one of the exact paths HttpClients matches for a StatisticsEventListener, as
     * are /video/detail and /video/dailyDetail below. getFeedMore's /v2/page/category does not
     * equal /page/category, so it is not matched.
     */
    @POST("/page/home")
    Observable<BaseResponse<JsonObject>> getFeed(@Body RequestBody body);

    @POST("/page/dailyList")
    Observable<BaseResponse<JsonObject>> getDailyList(@Body RequestBody body);

    @POST("/search")
    Observable<BaseResponse<JsonObject>> search(@Body RequestBody body);


    /**
     * 视频
     */

    @POST("/slide/gameVideos")
    Observable<BaseResponse<JsonObject>> getVideoPostsByPackage(@Body RequestBody body);

    @POST("/video/detail")
    Observable<BaseResponse<JsonObject>> getVideoDetail(@Body RequestBody body);

    @POST("/video/dailyDetail")
    Observable<BaseResponse<JsonObject>> getVideoDailyDetail(@Body RequestBody body);

    @POST("/source/videoList")
    Observable<BaseResponse<JsonObject>> getVideoSpecials(@Body RequestBody body);

    /**
     * 游戏
     */
    @POST("/category/gameList")
    Observable<BaseResponse<JsonObject>> getGameSpecials(@Body RequestBody body);

    @POST("/slide/games")
    Observable<BaseResponse<JsonObject>> getGamesByType(@Body RequestBody body);

    @POST("/source/gameList")
    Observable<BaseResponse<JsonObject>> getSourceSpecials(@Body RequestBody body);

    @POST("/source/topGameList")
    Observable<BaseResponse<JsonObject>> getSourceList(@Body RequestBody body);

    @POST("/game/followList")
    Observable<BaseResponse<JsonObject>> fetchGameList(@Body RequestBody body);

    @POST("/game/doFollow")
    Observable<BaseResponse> saveGameFollow(@Body RequestBody body);

    @POST("/v2/game/home")
    Observable<BaseResponse<JsonObject>> getPackageList(@Body RequestBody body);

    /**
     * 创建
     */
    @POST("/post/picture")
    Observable<BaseResponse<JsonObject>> publishPicture(@Body RequestBody body);

    @POST("/user/picturePosts")
    Observable<BaseResponse<JsonObject>> fetchPictures(@Body RequestBody body);

    @POST("/post/create")
    Observable<BaseResponse<JsonObject>> createVideoPost(@Body RequestBody body);

    @POST("/post/listBgMusic")
    Observable<BaseResponse<JsonObject>> fetchMusicList(@Body RequestBody body);

    /**
     * Unlike its neighbours, the reply's data is bound to LoginInfo rather than to a JsonObject.
     */
    @POST("/post/like")
    Observable<BaseResponse<LoginInfo>> postLike(@Body RequestBody body);

    /**
     * 关注列表页
     */
    @POST("/user/posts")
    Observable<BaseResponse<JsonObject>> fetchVideoList(@Body RequestBody body);

    @POST("/user/hotPosts")
    Observable<BaseResponse<JsonObject>> getHotUserPosts(@Body RequestBody body);

    /**
     * 消息
     */
    @POST("/event/unread")
    Observable<BaseResponse<JsonObject>> getUnreadMessage(@Body RequestBody body);

    @POST("/event/list")
    Observable<BaseResponse<JsonObject>> fetchNotices(@Body RequestBody body);

    @POST("/user/following")
    Observable<BaseResponse<JsonObject>> fetchFollowing(@Body RequestBody body);

    @POST("/user/follow")
    Observable<BaseResponse<JsonObject>> followUser(@Body RequestBody body);

    @POST("/user/fans")
    Observable<BaseResponse<JsonObject>> fetchFans(@Body RequestBody body);

    /**
     * 个人用户页
     */
    @POST("/user/getUserInfo")
    Observable<BaseResponse<JsonObject>> getUserInfo(@Body RequestBody body);


    /**
     * 其它
     */

    @POST("/label/list")
    Observable<BaseResponse<JsonObject>> fetchGameLabels(@Body RequestBody body);

    @POST("/config")
    Observable<BaseResponse<JsonObject>> getConfig(@Body RequestBody body);

    @POST("/msg/saveUser")
    Observable<BaseResponse<JsonObject>> saveMsgUser(@Body RequestBody body);

    /**
     * The only method here without the BaseResponse envelope. The whole reply body is decoded into
     * one JsonObject, so any status field must be read from it directly.
     */
    @POST("/msg/get")
    Observable<JsonObject> getUpdates(@Body RequestBody body);
}
