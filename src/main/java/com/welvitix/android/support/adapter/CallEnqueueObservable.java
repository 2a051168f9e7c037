/*
 * Turns a retrofit Call into an Observable of Responses that first consults a local response store
 * and then runs the call asynchronously with enqueue. For each subscriber the call is cloned, its
 * callback doubles as the Disposable, and for cacheable requests the stored response is checked
 * against OkHttp's CacheStrategy on the subscribing thread. A usable stored response, or any
 * stored response while offline, is parsed, emitted and completes the stream without a network
 * call. With showCachedFirst the stored response is emitted and the network call still follows, so
 * two responses can arrive; every other path ends in enqueue, whose results reach the observer
 * through CallEnqueueCallback.
 */
package com.welvitix.android.support.adapter;

import okhttp3.Request;
import okhttp3.RequestBody;

import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.cache.CachePolicy;
import com.welvitix.cache.CacheRequestBody;
import com.welvitix.cache.ResponseCache;

import io.reactivex.Observable;
import io.reactivex.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CallEnqueueObservable<T> extends Observable<Response<T>> {
    private final Call<T> call;

    CallEnqueueObservable(Call<T> originalCall) {
        this.call = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // Since Call is a one-shot type, clone it for each new observer.
        Call<T> call = this.call.clone();
        // The callback is handed to observer.onSubscribe before enqueue, so disposal can cancel the call
        // from the start.
        CallEnqueueCallback<T> callback = new CallEnqueueCallback<T>(call, observer);
        observer.onSubscribe(callback);
        // The rebuilt request carrying the body's cache-control is used only for the lookup; the
        // enqueued call keeps its own unchanged request.
        Request request = call.request();
        if (CachePolicy.isCacheable(request)) {
            RequestBody requestBody = request.body();
            okhttp3.CacheControl cacheControl = null;
            boolean showCachedFirst = false;
            if (requestBody instanceof CacheRequestBody) {
                cacheControl = ((CacheRequestBody) requestBody).cacheControl();
                if (cacheControl != null) {
                    request = request.newBuilder().cacheControl(cacheControl).build();
                }
                showCachedFirst = ((CacheRequestBody) requestBody).showCachedFirst();
            }

            //查询缓存
            okhttp3.Response networkResponse = ResponseCache.getInstance().get(request);
            long nowMillis = System.currentTimeMillis();
            // CacheStrategy weighs the current time, the request's cache-control and the stored
            // response's headers: networkRequest null with cacheResponse set means the stored copy
            // may be served without the network.
            okhttp3.internal.cache.CacheStrategy candidates = new okhttp3.internal.cache.CacheStrategy.Factory(nowMillis, request, networkResponse).get();

            Request networkRequest = candidates.networkRequest;
            okhttp3.Response cacheResponse = candidates.cacheResponse;
            //更新缓存
            ResponseCache.getInstance().trackResponse(candidates);
            boolean connected = com.welvitix.android.support.network.NetworkMonitor.getInstance().hasNetwork();

            // Example: a stored response exists but is stale, so cacheResponse is null, and the
            // device is offline; the second clause holds and networkResponse is served anyway.
            if ((cacheResponse != null && networkRequest == null) || (networkResponse!=null && !connected)) {
                //网络不可用，直接返回缓存
                Response<T> realResponse = ResponseParser.parse(call, cacheResponse != null ? cacheResponse : networkResponse);
                // If parsing returns null or the parsed response is not successful, nothing is
                // emitted and control falls through to the network call at the end.
                if (realResponse != null && realResponse.isSuccessful()) {
                    Object body = realResponse.body();
                    if (body instanceof BaseResponse) {
                        ((BaseResponse) body).isCache = true;
                    }
                    // Each emission re-checks isCanceled because the subscriber may dispose from
                    // inside onNext.
                    if (!call.isCanceled()) {
                        observer.onNext(realResponse);
                    }

                    if (!call.isCanceled()) {
                        observer.onComplete();
                    }
                    return;
                }
            }else if(showCachedFirst && networkResponse != null){
                //忽略缓存规则，有缓存直接返回
                Response<T> realResponse = ResponseParser.parse(call, networkResponse);
                if (realResponse != null && realResponse.isSuccessful()) {
                    Object body = realResponse.body();
                    if (body instanceof BaseResponse) {
                        ((BaseResponse) body).isCache = true;
                    }
                    if (!call.isCanceled()) {
                        observer.onNext(realResponse);
                    }
                }
            }else if(networkResponse != null && cacheResponse == null){
                //有新的服务器缓存返回，关闭流
                okhttp3.internal.Util.closeQuietly(networkResponse.body());
            }
        }

        // Reached for non-cacheable requests, failed or unsuccessful cache parses, the
        // showCachedFirst branch and the stale-entry branch; the callback delivers the network
        // result or failure.
        call.enqueue(callback);
    }

    /**
     * Acts as both the disposable and the retrofit callback. dispose() cancels the call and isDisposed() reports
     * whether it is canceled.
     */
    private static final class CallEnqueueCallback<T> implements io.reactivex.disposables.Disposable, Callback<T> {
        private final Call<?> call;
        private final Observer<? super Response<T>> downstream;
        /**
         * Set just before onComplete, so the catch block can tell a failure that happened after
         * completion began from one that happened while delivering the response.
         */
        boolean emitted = false;

        CallEnqueueCallback(Call<?> call, Observer<? super Response<T>> observer) {
            this.call = call;
            this.downstream = observer;
        }

        @Override
        public void dispose() {
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return call.isCanceled();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A response arriving after disposal is dropped, as the subscriber has already left.
            if (call.isCanceled()) return;

            try {

                downstream.onNext(response);

                if (!call.isCanceled()) {
                    // emitted is set before onComplete, so a throwable from onComplete goes to RxJavaPlugins.onError
                    // instead of downstream.onError.
                    emitted = true;
                    downstream.onComplete();
                }
            } catch (Throwable t) {
                if (emitted) {
                    io.reactivex.plugins.RxJavaPlugins.onError(t);
                } else if (!call.isCanceled()) {
                    try {
                        downstream.onError(t);
                    } catch (Throwable inner) {
                        io.reactivex.exceptions.Exceptions.throwIfFatal(inner);
                        io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(t, inner));
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Failures after cancellation are swallowed, including the IOException OkHttp reports
            // for a canceled call.
            if (call.isCanceled()) return;

            try {
                downstream.onError(t);
            } catch (Throwable inner) {
                io.reactivex.exceptions.Exceptions.throwIfFatal(inner);
                io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(t, inner));
            }
        }
    }
}
