/*
 * The Builder collects non-null values in insertion order, and build hands them to the required
 * converter. The converter's text becomes the UTF-8 bytes that contentLength and writeTo report
 * and write. The same map, sorted by key, gives cacheKey. The builder's cache settings pass
 * through to cacheControl and showCachedFirst for CachePolicy.
 */
package com.welvitix.request;

import com.welvitix.cache.CacheRequestBody;
import com.welvitix.request.param.ParamValue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okio.BufferedSink;

/**
 * A JSON request body made from named parameters by the Builder's converter. The text is made
 * once, when the body is built, so every send of the request carries the same bytes.
 */
public class RequestParams extends CacheRequestBody {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Map<String, ParamValue> params;
    private final CacheControl cacheControl;
    private final boolean useCache;
    private final byte[] content;

    private RequestParams(Builder builder) {
        this.params = builder.params;
        this.cacheControl = builder.cacheControl;
        this.useCache = builder.useCache;
        // The converter runs once, here; if it throws, build throws and no body is made.
        this.content = builder.converter.convert(params).getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public MediaType contentType() {
        return JSON;
    }

    @Override
    public long contentLength() {
        // A fixed length lets OkHttp send a Content-Length header instead of chunked encoding.
        return content.length;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        sink.write(content);
    }

    @Override
    public CacheControl cacheControl() {
        return cacheControl;
    }

    @Override
    public boolean showCachedFirst() {
        return useCache;
    }

    @Override
    public String cacheKey() {
        // Sorting by key makes the key independent of put order: putting b=2 then a=1 gives {a=1,
        // b=2}, the same as putting a first.
        return new TreeMap<>(params).toString();
    }

    public static class Builder {
        private final Map<String, ParamValue> params = new LinkedHashMap<>();
        private CacheControl cacheControl;
        private boolean useCache;
        private ValueConverter<Map<String, ParamValue>, String> converter;

        /**
         * A null value leaves the parameter out.
         */
        public Builder put(String key, Object value) {
            if (value != null) {
                params.put(key, new ParamValue(value));
            }
            return this;
        }

        public Builder country(String countryCode) {
            return put("country", countryCode);
        }

        public Builder cacheControl(CacheControl cacheControl) {
            // Null, the default, means no cache rules; then only useCache can make the request
            // cacheable.
            this.cacheControl = cacheControl;
            return this;
        }

        /**
         * True shows a stored response at once, before the network answers.
         */
        public Builder useCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Builder converter(ValueConverter<Map<String, ParamValue>, String> converter) {
            this.converter = converter;
            return this;
        }

        public RequestParams build() {
            // Without a converter the content cannot be made, so build fails at once with
            // IllegalStateException.
            if (converter == null) {
                throw new IllegalStateException("converter == null");
            }
            return new RequestParams(this);
        }
    }
}
