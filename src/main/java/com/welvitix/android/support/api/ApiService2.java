/*
 * Static entry points that turn UI arguments into RequestParams, send them through the Retrofit
 * service from ApiManager.getApiService(), and convert the JSON reply into typed models with
 * JsonResponses transformers. Most paged calls start from buildPagedParams, which sets the page
 * number, the JSON map converter and the caching rule, and then add their endpoint-specific fields
 * before build(). Methods that return BaseResponse<JsonObject>, and fetchUpdates with its String,
 * skip the typed parsing and leave it to the caller. The non-paged calls build their own
 * RequestParams.Builder and set only the converter and their fields.
 */
package com.welvitix.android.support.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.stat.AppEventStat;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DeviceInfo;
import com.welvitix.android.module.community.pojo.GameSpecials;
import com.welvitix.android.module.community.pojo.UnReadMessage;
import com.welvitix.android.module.community.pojo.VideoSpecials;
import com.welvitix.android.module.community.pojo.base.BasicGameInfo;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.module.release.bean.SearchResultInfo;
import com.welvitix.android.support.http.converter.MapToJsonConverter;
import com.welvitix.request.RequestParams;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;

import java.util.List;

public class ApiService2 {
  /**
   * Sends dataVer 2 and the device country code along with the page. fetchFeedMore builds exactly
   * the same fields and differs only in the endpoint it calls.
   */
  public static Observable<List<ListItem>> fetchFeed(int page, boolean bypassCache) {
    RequestParams payload = buildPagedParams(page, bypassCache)
        .put("dataVer", 2)
        .country(DeviceInfo.getCountryCode(AppContextProvider.getContext()))
        .build();
    return ApiManager.getApiService()
        .getFeed(payload)
        .compose(JsonResponses.parseSections());
  }

  public static Observable<List<ListItem>> fetchFeedMore(int page, boolean bypassCache) {
    RequestParams payload = buildPagedParams(page, bypassCache)
        .put("dataVer", 2)
        .country(DeviceInfo.getCountryCode(AppContextProvider.getContext()))
        .build();
    return ApiManager.getApiService()
        .getFeedMore(payload)
        .compose(JsonResponses.parseSections());
  }

  public static Observable<VideoPost> fetchVideoDetail(final long postId, String reqSource) {
    // Passes AppEventStat.logPreset the event name and whether reqSource is non-null. The request
    // is built and sent in either case.
    AppEventStat.logPreset(null != reqSource, "videoDetail");
    // This call is not paged, so no cache rule is set here and the builder's own defaults apply.
    // reqSource is passed to put even when it is null.
    RequestParams.Builder paramsBuilder = new RequestParams.Builder().put("reqSource", reqSource).put("postId", postId).converter(MapToJsonConverter.create());
    return ApiManager.getApiService().getVideoDetail(paramsBuilder.build())
        .compose(JsonResponses.parseObject("videoPost", VideoPost.class));
  }

  public static Observable<VideoPost> fetchVideoDetailWithCache(final long postId, String reqSource, okhttp3.CacheControl cacheControl) {
    AppEventStat.logPreset(null != reqSource, "videoDetail");
    RequestParams.Builder paramsBuilder = new RequestParams.Builder().put("reqSource", reqSource).put("postId", postId).converter(MapToJsonConverter.create());
    // A null cacheControl leaves the builder default, which makes this call the same as
    // fetchVideoDetail. Passing, for example, CacheControl.FORCE_NETWORK makes OkHttp skip its
    // HTTP cache for this request.
    if (cacheControl != null) {
      paramsBuilder.cacheControl(cacheControl);
    }
    return ApiManager.getApiService().getVideoDetail(paramsBuilder.build())
        .compose(JsonResponses.parseObject("videoPost", VideoPost.class));
  }

  public static Observable<BaseResponse<JsonObject>> fetchVideoDailyDetail(final long postId, String reqSource) {
    AppEventStat.logPreset(null != reqSource, "videoDailyDetail");
    RequestParams.Builder paramsBuilder = new RequestParams.Builder().put("reqSource", reqSource).put("postId", postId).converter(MapToJsonConverter.create());
    // Returns the raw envelope. Unlike fetchVideoDetail, nothing extracts videoPost here.
    return ApiManager.getApiService().getVideoDailyDetail(paramsBuilder.build());
  }

  public static Observable<List<ListItem>> fetchPackageList(int page, String packageName,
      boolean bypassCache) {
    // fetchVideoPostsByPackage sends the same packageName key, but this method reads the reply as
    // feed sections rather than as a posts list.
    RequestParams data = buildPagedParams(page, bypassCache)
        .put("packageName", packageName)
        .build();
    return ApiManager.getApiService()
        .getPackageList(data)
        .compose(JsonResponses.parseSections());
  }

  public static Observable<List<BasicGameInfo>> fetchGamesByType(String type,
      boolean bypassCache) {
    // Always asks for page 1, so the local cache applies unless bypassCache is true.
    RequestParams data = buildPagedParams(1, bypassCache)
        .put("type", type)
        .build();
    return ApiManager.getApiService()
        .getGamesByType(data)
        .compose(JsonResponses.parseList("games", new TypeToken<List<BasicGameInfo>>(){}.getType()));
  }

  public static Observable<List<VideoPost>> fetchVideoPostsByPackage(String packageName, int page,
      boolean bypassCache) {
    RequestParams data = buildPagedParams(page, bypassCache)
        .put("packageName", packageName)
        .build();
    return ApiManager.getApiService()
        .getVideoPostsByPackage(data)
        .compose(JsonResponses.parseList("posts", new TypeToken<List<VideoPost>>(){}.getType()));
  }

  public static Observable<BaseResponse<JsonObject>> fetchUserInfo(long uid, int page,
      boolean bypassCache) {
    // The reply stays a raw BaseResponse<JsonObject> for the caller to parse.
    RequestParams data = buildPagedParams(page, bypassCache).put("uid", uid).build();
    return ApiManager.getApiService().getUserInfo(data);
  }

  public static Observable<SearchResultInfo> searchVideos(String keyword, int page) {
    // Built without buildPagedParams, so no cacheControl or useCache is set, and even page 1 gets
    // the builder's default caching.
    RequestParams.Builder data = new RequestParams.Builder()
        .put("page", page)
        .put("searchKey", keyword)
        .converter(MapToJsonConverter.create());
    return ApiManager.getApiService().search(
        data.build()).compose(
        JsonResponses.parseData(SearchResultInfo.class)
    );
  }

  public static Observable<VideoSpecials> fetchVideoSpecials(int sourceId, int page,
      boolean bypassCache) {
    RequestParams data = buildPagedParams(page, bypassCache).put("sourceId", sourceId).build();
    return ApiManager.getApiService().getVideoSpecials(data).compose(JsonResponses.parseData(VideoSpecials.class));
  }

  public static Observable<GameSpecials> fetchGameSpecials(long sourceId, int page,
      boolean bypassCache) {
    // The sourceId argument is sent under the key categoryId. fetchSourceList and
    // fetchSourceSpecials send it under sourceId instead.
    RequestParams data = buildPagedParams(page, bypassCache).put("categoryId", sourceId).build();
    return ApiManager.getApiService().getGameSpecials(data).compose(JsonResponses.parseData(GameSpecials.class));
  }

  public static Observable<List<ListItem>> fetchSourceList(long sourceId, int page,
      boolean bypassCache) {
    RequestParams data = buildPagedParams(page, bypassCache).put("sourceId", sourceId).build();
    // The page number is also handed to parseGames, so the parser knows which page it is decoding.
    return ApiManager.getApiService()
        .getSourceList(data)
        .compose(JsonResponses.parseGames(page));
  }

  public static Observable<GameSpecials> fetchSourceSpecials(long sourceId, int page,
      boolean bypassCache) {
    RequestParams data = buildPagedParams(page, bypassCache).put("sourceId", sourceId).build();
    return ApiManager.getApiService()
        .getSourceSpecials(data)
        .compose(JsonResponses.parseData(GameSpecials.class));
  }

  public static Observable<List<VideoPost>> fetchDailyList(int page, boolean bypassCache) {
    // Only the fields from buildPagedParams are sent. The items are read from the reply's
    // dailyList array.
    RequestParams data = buildPagedParams(page, bypassCache).build();
    return ApiManager.getApiService()
        .getDailyList(data)
        .compose(JsonResponses.parseList("dailyList", new TypeToken<List<VideoPost>>(){}.getType()));
  }

  /**
   * This flag forces a bypass: true sets the cache-control constant and disables the local cache.
   * The local cache is used only for page 1 without bypass; later pages always go to the network.
   */
  private static RequestParams.Builder buildPagedParams(int page, boolean bypassCache) {
    // Trace: page 1 without bypass gives no cacheControl and useCache true. Page 2 without bypass
    // gives useCache false. Page 1 with bypass gives FORCE_NETWORK and useCache false. Callers may
    // chain more put calls on the returned builder before build().
    return new RequestParams.Builder()
        .cacheControl(bypassCache ? okhttp3.CacheControl.FORCE_NETWORK : null)
        .useCache(page == 1 && !bypassCache)
        .converter(MapToJsonConverter.create())
        .put("page", page);
  }

  public static Observable<String> fetchUpdates(long updateTime) {
    RequestParams data = new RequestParams.Builder()
        .converter(MapToJsonConverter.create())
        .put("updateTime", updateTime)
        .build();
    // Serializes the reply JsonObject back into a JSON string with the shared Gson in JsonParser2,
    // so the caller receives text rather than a tree.
    ObservableTransformer<JsonObject, String> jsonToString = upstream -> upstream.map(response -> JsonParser2.getInstance().toJson(response));

    // subscribeOn(io) is the only scheduler set in this class. It makes this request and the
    // string conversion run on the io pool, whatever thread subscribes.
    return ApiManager.getApiService()
        .getUpdates(data)
        .compose(jsonToString)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  public static Observable<UnReadMessage> fetchUnreadMessage() {
    // Nothing is put into the builder, so the parameter map handed to the converter is empty.
    final RequestParams.Builder payload = new RequestParams.Builder().converter(MapToJsonConverter.create());
    return ApiManager.getApiService().getUnreadMessage(payload.build())
        .compose(JsonResponses.parseData(UnReadMessage.class));
  }
}
