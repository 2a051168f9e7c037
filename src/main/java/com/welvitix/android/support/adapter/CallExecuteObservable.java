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
import retrofit2.Response;

/**
 * Runs the cloned call with execute on the thread that runs a(), using the same cache handling as
 * CallEnqueueObservable.
 */
final class CallExecuteObservable<T> extends i_2<Response<T>> {
    private final Call<T> originalCall;

    CallExecuteObservable(Call<T> originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    protected void a(n<? super Response<T>> observer) {
        // Since Call is a one-shot type, clone it for each new observer.
        Call<T> call = originalCall.clone();
        // The disposable is registered before any work, so a cancel can reach the call during
        // execute.
        observer.a(new CallDisposable(call));

        // terminated records that h_ was called. A throwable after that goes to io.a.g.a_2.a
        // instead of observer.a.
        boolean terminated = false;
        try {
            aa request = call.request();
            if (CachePolicy.isCacheable(request)) {
                ab requestBody = request.d();
                boolean ignoreApiCache = false;
                if (requestBody instanceof CacheRequestBody) {
                    c.d_2 cacheControl = ((CacheRequestBody) requestBody).cacheControl();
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

                if ((cacheResponse != null && networkRequest == null) || (networkResponse != null && !connected)) {
                    //网络不可用，直接返回缓存
                    Response<T> realResponse = ResponseParser.parse(call, cacheResponse);
                    if (realResponse != null && realResponse.isSuccessful()) {
                        Object body = realResponse.body();
                        if (body instanceof BaseResponse) {
                            ((BaseResponse) body).isCache = true;
                        }
                        if (!call.isCanceled()) {
                            observer.a_(realResponse);
                        }

                        if (!call.isCanceled()) {
                            terminated = true;
                            observer.h_();
                        }
                        // A successful cached parse ends the subscription here, and execute is
                        // never called.
                        return;
                    }
                } else if (ignoreApiCache && networkResponse != null) {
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
                } else if (networkResponse != null && cacheResponse == null) {
                    //有新的服务器缓存返回，关闭流
                    c.a.c_2.a(networkResponse.h());
                }
            }
            // Reached for non-cacheable requests, failed or unsuccessful cache parses, and the
            // ignoreCache branch.
            Response<T> response = call.execute();
            if (!call.isCanceled()) {
                observer.a_(response);
            }
            if (!call.isCanceled()) {
                terminated = true;
                observer.h_();
            }
        } catch (Throwable t) {
            io.a.c.b_2.b(t);
            if (terminated) {
                io.a.g.a_2.a(t);
            } else if (!call.isCanceled()) {
                try {
                    observer.a(t);
                } catch (Throwable inner) {
                    io.a.c.b_2.b(inner);
                    io.a.g.a_2.a(new io.a.c.a_2(t, inner));
                }
            }
        }
    }

    private static final class CallDisposable implements io.a.b.c_2 {
        private final Call<?> call;

        CallDisposable(Call<?> call) {
            this.call = call;
        }

        @Override
        public void a() {
            call.cancel();
        }

        @Override
        public boolean b() {
            return call.isCanceled();
        }
    }
}
