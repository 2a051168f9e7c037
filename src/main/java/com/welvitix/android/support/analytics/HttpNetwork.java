package com.welvitix.android.support.analytics;

import android.content.Context;

import c.aa;
import c.ab;
import c.ac;
import c.e;
import c.q;
import c.s;
import c.v;
import c.w;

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

/**
 * Serves ShareRequest through the client from HttpClients.getMinimalClient and copies status,
 * headers and body bytes into a ShareResponse.
 */
public class HttpNetwork implements INetWork {
    private e.a_2 client;
    public static final v htmlMediaType = v.a("text/html; charset=utf-8");

    public HttpNetwork(final Context context){
        // The context is captured so that createCallFactory can pass it to
        // HttpClients.getMinimalClient.
        client = new LazyCallFactory() {

            @Override
            protected e.a_2 createCallFactory() {
                return HttpClients.getMinimalClient(context);
            }
        };
    }

    @Override
    public ShareResponse performRequest(ShareRequest shareRequest) throws IOException {
        aa.a_2 builder = new aa.a_2();
        builder.a(shareRequest.getUrl());
        MultiBody multiBody = shareRequest.getMultiBody();
        ShareForm shareForm = shareRequest.getShareForm();
        // Only one body is attached. MultiBody wins over the form, and a form with no names is
        // skipped. The raw body with htmlMediaType is used only when getMethod() returns 2 and
        // neither of the others applies.
        if (multiBody != null) builder.a(buildMultipartBody(multiBody));
        else if (shareForm != null && !shareForm.getNames().isEmpty()) builder.a(buildFormBody(shareForm));
        else if (2 == shareRequest.getMethod())
            builder.a(ab.create(htmlMediaType, shareRequest.getBody()));

        // buildHeaders returns null for a null or empty map, and then no headers are set.
        s headers = buildHeaders(shareRequest.getHeaders());
        if (headers != null) builder.a(headers);

        ac response = client.a(builder.b()).b();

        Map<String,String> responseHeaders = toHeaderMap(response.g());
        return new ShareResponse(response.c(), responseHeaders, response.h().bytes());
    }

    private q buildFormBody(ShareForm form) {
        q.a_2 builder = new q.a_2();
        // Names and values are paired by index, so getValues() must have at least as many entries
        // as getNames().
        for (int i = 0; i < form.getNames().size(); i++) {
            builder.a(form.getNames().get(i), form.getValues().get(i));
        }
        return builder.a();
    }

    private w buildMultipartBody(MultiBody multiBody) {
        w.a_2 builder = new w.a_2().a(v.a(multiBody.type));
        try {
            // A part with neither file nor content is skipped. Any exception is printed and stops
            // the loop, and the parts added so far are still built.
            for (MultiBody.UploadPart part : multiBody.parts()) {
                ab body = null;
                if (part.file != null) {
                    body = ab.create(v.a(part.mediaType), part.file);
                }else if(part.content != null){
                    body = ab.create(v.a(part.mediaType),part.content);
                }
                if(body != null){
                    builder.a(part.name,part.filename,body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.a();
    }

    private Map<String, String> toHeaderMap(s headers) {
        int N = headers.a();
        // Only the last value is kept when a header name repeats.
        Map<String, String> result = new HashMap<>(N);
        for (int i = 0; i < N; i++) {
            result.put(headers.a(i), headers.b(i));
        }
        return result;
    }
    /**
     * Returns null rather than an empty header set when the map is null or empty.
     */
    public s buildHeaders(Map<String, String> headers) {
        s.a_2 builder = new s.a_2();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.a(key, headers.get(key));
            }
            return builder.a();
        }
        return null;
    }
}
