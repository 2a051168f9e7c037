package com.welvitix.android.support.api;

import c.ab;
import c.ad;

import io.a.i_2;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LoggerApi {
  /**
   * Takes an absolute or relative URL per call; relative URLs resolve against the factory's base
   * URL.
   */
  @Headers("Content-Type: application/json")
  @POST
  i_2<ad> postRaw(@Url String url, @Body ab logs);
}
