/*
 * Times each call around chain.proceed and logs it. For a successful, cacheable call it swaps in
 * the response that ResponseCache.put returns.
 */
package com.welvitix.net;

import android.util.Log;

import com.welvitix.cache.CachePolicy;
import com.welvitix.cache.ResponseCache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * First interceptor of every client: logs each call with its time and keeps successful
 * responses of cacheable requests in ResponseCache, where the call adapters look them up.
 */
public class CommonInterceptor implements Interceptor {

    private static final String TAG = "CommonInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // The nanosecond difference divided by 1e6 gives milliseconds; 12,345,678 ns prints as
        // 12.3ms.
        Log.d(TAG, String.format("%s %s -> %d in %.1fms", request.method(), request.url(),
                response.code(), (System.nanoTime() - start) / 1e6));
        // Only 2xx responses are stored; put reads the whole body into memory and returns a
        // response whose body is still readable by later code.
        if (response.isSuccessful() && CachePolicy.isCacheable(request)) {
            response = ResponseCache.getInstance().put(response);
        }
        return response;
    }
}
