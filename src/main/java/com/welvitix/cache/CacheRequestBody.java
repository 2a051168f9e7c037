/*
 * An OkHttp RequestBody that also reports cache rules, a show-first flag and a key, all of which
 * CachePolicy reads.
 */
package com.welvitix.cache;

import okhttp3.CacheControl;
import okhttp3.RequestBody;

/**
 * A request body that says how its response may be cached. The key leaves out what changes on
 * every send (time stamps, signatures), so a repeated request finds the stored response.
 */
public abstract class CacheRequestBody extends RequestBody {

    /**
     * Cache rules of the request, or null for none.
     */
    public abstract CacheControl cacheControl();

    /**
     * True when a stored response is to be shown at once, whatever its age, while the request
     * goes to the network as well.
     */
    public abstract boolean showCachedFirst();

    /**
     * Forms the part of the entry key after the URL, as CachePolicy.keyOf builds it; requests with
     * equal keys share one stored response.
     */
    public abstract String cacheKey();
}
