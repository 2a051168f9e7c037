/*
 * Retrofit GET to /media/share, where the leading slash resolves the path from the base URL's host
 * root. imgUrl is marked encoded, so Retrofit sends it unchanged and the caller must
 * percent-encode it. Retrofit encodes the other values itself and omits any that are null.
 */
package com.welvitix.android.support.api;

import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.module.community.pojo.ShareInfo;

import io.reactivex.Observable;

public interface ShareApi {
  @retrofit2.http.GET("/media/share")
  Observable<BaseResponse<ShareInfo>>  fetchShareInfo(
      @retrofit2.http.Query("activityName") String activityType,
      @retrofit2.http.Query(value = "imgUrl", encoded = true) String imageUrl,
      @retrofit2.http.Query("videoUrl") String videoUrl,
      @retrofit2.http.Query("videoId") String videoId,
      @retrofit2.http.Query("videoName") String videoName,
      @retrofit2.http.Query("packageName") String packageName,
      @retrofit2.http.Query("appName") String appName,
      @retrofit2.http.Query("videoDescription") String videoDesc
  );
}
