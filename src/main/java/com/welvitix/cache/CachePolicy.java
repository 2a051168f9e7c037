/*
 * Both methods read the CacheRequestBody a request carries: isCacheable decides whether the cache
 * is used, and keyOf names the entry.
 */
package com.welvitix.cache;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Decides which requests go through ResponseCache: those whose body asks for it, by cache rules
 * or by wanting a stored response shown first.
 */
public class CachePolicy {

    public static boolean isCacheable(Request request) {
        RequestBody body = request.body();
        if (!(body instanceof CacheRequestBody)) {
            return false;
        }
        CacheRequestBody cacheBody = (CacheRequestBody) body;
        return cacheBody.cacheControl() != null || cacheBody.showCachedFirst();
    }

    static String keyOf(Request request) {
        // Callers must check isCacheable first, or the cast throws ClassCastException; the key
        // joins the URL and the body's key with "#".
        return request.url() + "#" + ((CacheRequestBody) request.body()).cacheKey();
    }
}
