/*
 * Declares the file service endpoints used through FileApiManager: posts of JSON or multipart
 * bodies, and a streamed GET of any URL.
 */
package com.welvitix.android.support.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.google.gson.JsonObject;
import com.welvitix.android.common.pojo.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileApiService {
    @POST("/file/requestUploadFile")
    Observable<BaseResponse<JsonObject>> getFileParts(@Body RequestBody infos);

    @POST("/file/uploadPart")
    Observable<ResponseBody> uploadFilePart(@Body MultipartBody part);

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @POST("/file/requestMerge")
    Observable<BaseResponse<JsonObject>> createVideo(@Body RequestBody body);

    @POST("/file/uploadPicture")
    Observable<BaseResponse<JsonObject>> uploadReleaseFile(@Body MultipartBody part);
}
