package com.welvitix.android.support.adapter;

import c.aa;
import c.ab;
import c.ac;

import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.cache.CachePolicy;
import com.welvitix.cache.CacheRequestBody;
import com.welvitix.cache.ResponseCache;

import io.a.i_2;
import io.a.n;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Enqueues the call. A response built from ResponseCache may be emitted first, and for cacheable
 * requests it may be the only one.
 */
final class CallEnqueueObservable<T> extends i_2<Response<T>> {
    private final Call<T> call;

    CallEnqueueObservable(Call<T> originalCall) {
        this.call = originalCall;
    }

    @Override
    protected void a(n<? super Response<T>> observer) {
        // Since Call is a one-shot type, clone it for each new observer.
        Call<T> call = this.call.clone();
        // request is replaced below by one carrying the body's cacheControl for the cache lookup.
        // The enqueued call keeps its own request.
        aa request = call.request();
        if (CachePolicy.isCacheable(request)) {
            ab requestBody = request.d();
            c.d_2 cacheControl = null;
            boolean ignoreApiCache = false;
            if (requestBody instanceof CacheRequestBody) {
                cacheControl = ((CacheRequestBody) requestBody).cacheControl();
                if (cacheControl != null) {
                    request = request.e().a(cacheControl).b();
                }
                ignoreApiCache = ((CacheRequestBody) requestBody).ignoreCache();
            }

            //查询缓存
            ac networkResponse = ResponseCache.getInstance().get(request);
            long nowMillis = System.currentTimeMillis();
            c.a.a.c_2 candidates = new c.a.a.c_2.a_2(nowMillis, request, networkResponse).a();

            aa networkRequest = candidates.a;
            ac cacheResponse = candidates.b;
            //更新缓存
            ResponseCache.getInstance().trackResponse(candidates);
            boolean connected = com.welvitix.android.support.network.NetworkMonitor.getInstance().hasNetwork();

            // The cache alone is used when the candidates hold a cache response and no network
            // request, or when a stored entry exists and NetworkMonitor reports no network. Only a
            // successful parse returns early; otherwise the call is still enqueued.
            if ((cacheResponse != null && networkRequest == null) || (networkResponse!=null && !connected)) {
                //网络不可用，直接返回缓存
                Response<T> realResponse = ResponseParser.parse(call, cacheResponse);
                if (realResponse != null && realResponse.isSuccessful()) {
                    Object body = realResponse.body();
                    if (body instanceof BaseResponse) {
                        ((BaseResponse) body).isCache = true;
                    }
                    // Cancellation is checked before each emission, so disposing in between stops
                    // further delivery.
                    if (!call.isCanceled()) {
                        observer.a_(realResponse);
                    }

                    if (!call.isCanceled()) {
                        observer.h_();
                    }
                    return;
                }
            }else if(ignoreApiCache && networkResponse != null){
                //忽略缓存规则，有缓存直接返回
                Response<T> realResponse = ResponseParser.parse(call, networkResponse);
                if (realResponse != null && realResponse.isSuccessful()) {
                    Object body = realResponse.body();
                    if (body instanceof BaseResponse) {
                        ((BaseResponse) body).isCache = true;
                    }
                    if (!call.isCanceled()) {
                        observer.a_(realResponse);
                    }
                }
            }else if(networkResponse != null && cacheResponse == null){
                //有新的服务器缓存返回，关闭流
                c.a.c_2.a(networkResponse.h());
            }
        }

        // The callback is handed to observer.a before enqueue, so disposal can cancel the call
        // from the start.
        CallEnqueueCallback<T> callback = new CallEnqueueCallback<T>(call, observer);
        observer.a(callback);
        call.enqueue(callback);
    }

    /**
     * Acts as both the disposable and the retrofit callback. a() cancels the call and b() reports
     * whether it is canceled.
     */
    private static final class CallEnqueueCallback<T> implements io.a.b.c_2, Callback<T> {
        private final Call<?> call;
        private final n<? super Response<T>> downstream;
        boolean emitted = false;

        CallEnqueueCallback(Call<?> call, n<? super Response<T>> observer) {
            this.call = call;
            this.downstream = observer;
        }

        @Override
        public void a() {
            call.cancel();
        }

        @Override
        public boolean b() {
            return call.isCanceled();
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A canceled call delivers nothing.
            if (call.isCanceled()) return;

            try {

                downstream.a_(response);

                if (!call.isCanceled()) {
                    // emitted is set before h_, so a throwable from h_ goes to io.a.g.a_2.a
                    // instead of downstream.a.
                    emitted = true;
                    downstream.h_();
                }
            } catch (Throwable t) {
                if (emitted) {
                    io.a.g.a_2.a(t);
                } else if (!call.isCanceled()) {
                    try {
                        downstream.a(t);
                    } catch (Throwable inner) {
                        io.a.c.b_2.b(inner);
                        io.a.g.a_2.a(new io.a.c.a_2(t, inner));
                    }
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (call.isCanceled()) return;

            try {
                downstream.a(t);
            } catch (Throwable inner) {
                io.a.c.b_2.b(inner);
                io.a.g.a_2.a(new io.a.c.a_2(t, inner));
            }
        }
    }
}
