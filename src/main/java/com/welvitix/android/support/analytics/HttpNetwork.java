/*
 * Implements the sharing library's INetWork contract with OkHttp: performRequest turns a
 * ShareRequest into an OkHttp Request, runs it synchronously on the calling thread, and copies
 * status, headers and the full body bytes into a ShareResponse. The call factory is a
 * LazyCallFactory whose createCallFactory returns HttpClients.getMinimalClient for the given
 * context.
 */
package com.welvitix.android.support.analytics;

import android.content.Context;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.welvitix.android.support.api.HttpClients;
import com.welvitix.android.support.api.LazyCallFactory;
import com.uc.share.net.MultiBody;
import com.uc.share.net.ShareForm;
import com.uc.share.net.ShareRequest;
import com.uc.share.net.ShareResponse;
import com.uc.share.open.INetWork;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpNetwork implements INetWork {
    private Call.Factory client;
    public static final MediaType htmlMediaType = MediaType.parse("text/html; charset=utf-8");

    public HttpNetwork(final Context context){
        client = new LazyCallFactory() {

            @Override
            protected Call.Factory createCallFactory() {
                return HttpClients.getMinimalClient(context);
            }
        };
    }

    @Override
    public ShareResponse performRequest(ShareRequest shareRequest) throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(shareRequest.getUrl());
        MultiBody multiBody = shareRequest.getMultiBody();
        ShareForm shareForm = shareRequest.getShareForm();
        // Body choice: multipart first, then a non-empty form, then a text/html body when
        // getMethod() returns 2; otherwise no body is set and the builder keeps its default GET.
        if (multiBody != null) builder.post(buildMultipartBody(multiBody));
        else if (shareForm != null && !shareForm.getNames().isEmpty()) builder.post(buildFormBody(shareForm));
        else if (2 == shareRequest.getMethod())
            builder.post(RequestBody.create(htmlMediaType, shareRequest.getBody()));

        Headers headers = buildHeaders(shareRequest.getHeaders());
        if (headers != null) builder.headers(headers);

        // execute blocks until the response arrives, and bytes() below then reads the whole body
        // into memory.
        Response response = client.newCall(builder.build()).execute();

        Map<String,String> responseHeaders = toHeaderMap(response.headers());
        return new ShareResponse(response.code(), responseHeaders, response.body().bytes());
    }

    private FormBody buildFormBody(ShareForm form) {
        FormBody.Builder builder = new FormBody.Builder();
        // Names and values are paired by index, so getValues must hold at least as many entries as
        // getNames.
        for (int i = 0; i < form.getNames().size(); i++) {
            builder.add(form.getNames().get(i), form.getValues().get(i));
        }
        return builder.build();
    }

    private MultipartBody buildMultipartBody(MultiBody multiBody) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MediaType.parse(multiBody.type));
        try {
            // The file is used before content, and a part with neither is skipped; an exception
            // while adding parts is printed and whatever was added so far is built.
            for (MultiBody.UploadPart part : multiBody.parts()) {
                RequestBody body = null;
                if (part.file != null) {
                    body = RequestBody.create(MediaType.parse(part.mediaType), part.file);
                }else if(part.content != null){
                    body = RequestBody.create(MediaType.parse(part.mediaType),part.content);
                }
                if(body != null){
                    builder.addFormDataPart(part.name,part.filename,body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    private Map<String, String> toHeaderMap(Headers headers) {
        // A header repeated under one name keeps only its last value, since each put replaces the
        // earlier entry.
        int N = headers.size();
        Map<String, String> result = new HashMap<>(N);
        for (int i = 0; i < N; i++) {
            result.put(headers.name(i), headers.value(i));
        }
        return result;
    }
    /**
     * Returns null for a null or empty map, so performRequest leaves the builder's headers
     * untouched.
     */
    public Headers buildHeaders(Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
            return builder.build();
        }
        return null;
    }
}
