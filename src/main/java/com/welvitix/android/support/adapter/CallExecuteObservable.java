/*
 * Blocking counterpart of CallEnqueueObservable: the cache lookup, the parse and call.execute all
 * run inside subscribeActual, so they occupy whichever thread subscribes, typically the scheduler
 * passed to subscribeOn. A CallDisposable lets the subscriber cancel the cloned call, and each
 * emission is checked against isCanceled first. Any throwable from the lookup, parse or execute
 * lands in one catch, which sends it to onError unless the stream already completed or was
 * canceled.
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
import retrofit2.Response;

/**
 * Runs the cloned call with execute on the thread that runs subscribeActual(), using the same cache handling as
 * CallEnqueueObservable.
 */
final class CallExecuteObservable<T> extends Observable<Response<T>> {
    private final Call<T> originalCall;

    CallExecuteObservable(Call<T> originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    protected void subscribeActual(Observer<? super Response<T>> observer) {
        // Since Call is a one-shot type, clone it for each new observer.
        Call<T> call = originalCall.clone();
        // onSubscribe comes before any blocking work so the subscriber can cancel while execute is
        // waiting; the IOException a canceled execute throws is then dropped by the isCanceled
        // check in the catch.
        observer.onSubscribe(new CallDisposable(call));

        // terminated records that onComplete was called. A throwable after that goes to RxJavaPlugins.onError
        // instead of observer.onError.
        boolean terminated = false;
        try {
            Request request = call.request();
            if (CachePolicy.isCacheable(request)) {
                RequestBody requestBody = request.body();
                boolean showCachedFirst = false;
                if (requestBody instanceof CacheRequestBody) {
                    okhttp3.CacheControl cacheControl = ((CacheRequestBody) requestBody).cacheControl();
                    if (cacheControl != null) {
                        request = request.newBuilder().cacheControl(cacheControl).build();
                    }
                    showCachedFirst = ((CacheRequestBody) requestBody).showCachedFirst();
                }

                //查询缓存
                okhttp3.Response networkResponse = ResponseCache.getInstance().get(request);
                long nowMillis = System.currentTimeMillis();
                // networkRequest null with cacheResponse set means CacheStrategy judged the stored
                // copy fresh enough to serve without the network.
                okhttp3.internal.cache.CacheStrategy candidates = new okhttp3.internal.cache.CacheStrategy.Factory(nowMillis, request, networkResponse).get();

                Request networkRequest = candidates.networkRequest;
                okhttp3.Response cacheResponse = candidates.cacheResponse;
                //更新缓存
                ResponseCache.getInstance().trackResponse(candidates);
                boolean connected = com.welvitix.android.support.network.NetworkMonitor.getInstance().hasNetwork();

                // Example: offline with a stale stored entry gives cacheResponse null, so the
                // stored networkResponse is parsed and served, and execute is never reached.
                if ((cacheResponse != null && networkRequest == null) || (networkResponse != null && !connected)) {
                    //网络不可用，直接返回缓存
                    Response<T> realResponse = ResponseParser.parse(call, cacheResponse != null ? cacheResponse : networkResponse);
                    if (realResponse != null && realResponse.isSuccessful()) {
                        Object body = realResponse.body();
                        if (body instanceof BaseResponse) {
                            ((BaseResponse) body).isCache = true;
                        }
                        if (!call.isCanceled()) {
                            observer.onNext(realResponse);
                        }

                        if (!call.isCanceled()) {
                            terminated = true;
                            observer.onComplete();
                        }
                        return;
                    }
                } else if (showCachedFirst && networkResponse != null) {
                    //忽略缓存规则，有缓存直接返回
                    Response<T> realResponse = ResponseParser.parse(call, networkResponse);
                    // In this branch no return follows, so the subscriber gets the stored
                    // response, then the executed one, then onComplete.
                    if (realResponse != null && realResponse.isSuccessful()) {
                        Object body = realResponse.body();
                        if (body instanceof BaseResponse) {
                            ((BaseResponse) body).isCache = true;
                        }
                        if (!call.isCanceled()) {
                            observer.onNext(realResponse);
                        }
                    }
                } else if (networkResponse != null && cacheResponse == null) {
                    //有新的服务器缓存返回，关闭流
                    okhttp3.internal.Util.closeQuietly(networkResponse.body());
                }
            }
            // Reached for non-cacheable requests, failed or unsuccessful cache parses, and the
            // showCachedFirst branch.
            Response<T> response = call.execute();
            if (!call.isCanceled()) {
                observer.onNext(response);
            }
            if (!call.isCanceled()) {
                terminated = true;
                observer.onComplete();
            }
        } catch (Throwable t) {
            // Fatal throwables escape subscribeActual directly instead of becoming onError.
            io.reactivex.exceptions.Exceptions.throwIfFatal(t);
            if (terminated) {
                io.reactivex.plugins.RxJavaPlugins.onError(t);
            } else if (!call.isCanceled()) {
                try {
                    observer.onError(t);
                } catch (Throwable inner) {
                    io.reactivex.exceptions.Exceptions.throwIfFatal(inner);
                    io.reactivex.plugins.RxJavaPlugins.onError(new io.reactivex.exceptions.CompositeException(t, inner));
                }
            }
        }
    }

    /**
     * The disposed state is the call's canceled state, so isDisposed is also true if the call was
     * canceled some other way.
     */
    private static final class CallDisposable implements io.reactivex.disposables.Disposable {
        private final Call<?> call;

        CallDisposable(Call<?> call) {
            this.call = call;
        }

        @Override
        public void dispose() {
            call.cancel();
        }

        @Override
        public boolean isDisposed() {
            return call.isCanceled();
        }
    }
}
