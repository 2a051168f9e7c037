/*
 * Base for share network requests. It holds the method, URL, headers, params, an optional string
 * body, a form or multipart body, a priority and a cancel flag, plus the listener for results.
 * sendRequest hands the request to the shared NetworkDispatcher. Subclasses turn the raw response
 * into T in parseResponse, which runs on the dispatcher thread; postResponse and postError are
 * then called on the main thread.
 */
package com.uc.share.net;

import android.support.annotation.NonNull;

import com.uc.share.open.ShareSdk;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareRequest<T> implements Comparable<ShareRequest> {

    /**
     * Supported request methods.
     */
    public static final int GET = 1;
    /**
     * Values stored in method, alongside GET.
     */
    public static final int POST = 2;

    protected Map<String, String> headers = new HashMap<>();
    protected Map<String, String> mParams = new HashMap<>();
    protected ShareForm mShareForm;
    protected MultiBody mMultiBody;
    private ResponseListener mListener;
    private String mBody;
    private int method;
    private String mUrl;
    private int priority;
    private boolean canceled;

    public ShareRequest(int method, String url, ResponseListener listener) {
        this.method = method;
        mUrl = url;
        mListener = listener;
    }

    public void sendRequest() {
        ShareSdk.getNetworkDispatcher().add(this);

    }

    /**
     * Runs on the dispatcher thread; any exception thrown here is routed to postError. paramString
     * is the response body decoded with the default charset.
     */
    protected abstract T parseResponse(ShareResponse response, @NonNull String paramString) throws Exception;

    /**
     * 添加请求头
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);

    }

    /**
     * A null or empty map is ignored; keys already present are overwritten by the new values.
     */
    public void addHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return;
        }
        this.headers.putAll(headers);
    }

    /**
     * Same rules as addHeaders: null or empty is ignored and later values win.
     */
    public void addParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }
        this.mParams.putAll(params);
    }

    @Override
    public int compareTo(@NonNull ShareRequest request) {
        // Reversed ordering so that higher priority sorts first. For example, priority 5 against 1
        // returns -1, placing 5 ahead in the dispatcher's queue.
        return (priority < request.priority) ?
                1 : (priority > request.priority) ?
                -1 : 0;
    }

    public byte[] getBody() {
        // Encodes with the platform default charset; no body gives null.
        return mBody == null ? null : mBody.getBytes();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getMethod() {
        return method;
    }

    public MultiBody getMultiBody() {
        return mMultiBody;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public ShareForm getShareForm() {
        return mShareForm;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void postError(Exception e) {
        // The listener is called without a null check.
        mListener.onResponseFailure(e, this);
    }

    public void postResponse(T t) {
        // isCache is always false on this path.
        mListener.onResponseSuccess(t, this, false);

    }

    public void setBody(String body) {
        mBody = body;
    }

    /**
     * The dispatcher checks the flag only once, before performing the request; setting it later
     * does not stop the callback.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public interface ResponseListener<T> {

        void onResponseFailure(Exception e, Object args);

        void onResponseSuccess(T object, Object args, boolean isCache);
    }
}
