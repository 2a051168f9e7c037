/*
 * Retrofit endpoint that POSTs a prepared body with a JSON content-type header to the absolute URL
 * given on each call, which overrides the base URL.
 */
package com.welvitix.android.support.api;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoggerApi {
  @Headers("Content-Type: application/json")
  @POST
  Observable<ResponseBody> postRaw(@Url String url, @Body RequestBody logs);
}
