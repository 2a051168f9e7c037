/*
 * Serializes a response into one byte entry in DiskCache under CachePolicy.keyOf and rebuilds it
 * on request. put writes the fields in a fixed order and get reads them back in that same order,
 * so the two must change together. CommonInterceptor calls put for successful cacheable calls.
 * trackResponse counts the choices of an OkHttp CacheStrategy.
 */
package com.welvitix.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.cache.CacheStrategy;

/**
 * Stores responses of cacheable requests (CachePolicy) in DiskCache: status line, headers,
 * timings and body. A stored entry comes back as a response to the request that asks for it,
 * its cacheResponse set.
 */
public class ResponseCache {

    private static ResponseCache instance;

    private int requestCount;
    private int networkCount;
    private int hitCount;

    public static ResponseCache getInstance() {
        if (instance == null) {
            synchronized (ResponseCache.class) {
                if (instance == null) {
                    instance = new ResponseCache();
                }
            }
        }
        return instance;
    }

    /**
     * The stored response for this request, or null.
     */
    public Response get(Request request) {
        // Requests without a CacheRequestBody, or with neither cache rules nor show-first, never
        // touch the disk.
        if (!CachePolicy.isCacheable(request)) {
            return null;
        }
        byte[] entry = DiskCache.getInstance().get(CachePolicy.keyOf(request));
        if (entry == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(entry));
            Protocol protocol = Protocol.get(in.readUTF());
            int code = in.readInt();
            String message = in.readUTF();
            long sentAt = in.readLong();
            long receivedAt = in.readLong();
            Headers.Builder headers = new Headers.Builder();
            // The header count comes first, then that many name and value pairs; a count of 2
            // reads four strings.
            for (int i = in.readInt(); i > 0; i--) {
                headers.add(in.readUTF(), in.readUTF());
            }
            String contentType = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            // This copy has no body; it becomes the cacheResponse of the returned response, which
            // carries the body.
            Response stored = new Response.Builder()
                    .request(request)
                    .protocol(protocol)
                    .code(code)
                    .message(message)
                    .headers(headers.build())
                    .sentRequestAtMillis(sentAt)
                    .receivedResponseAtMillis(receivedAt)
                    .build();
            // Marked as coming from the cache, as OkHttp marks the responses of its own cache.
            return stored.newBuilder()
                    .cacheResponse(stored)
                    .body(ResponseBody.create(contentType.isEmpty() ? null : MediaType.parse(contentType), body))
                    .build();
        } catch (IOException | IllegalArgumentException e) {
            // An entry that fails to parse, such as one with an unknown protocol name, is removed
            // so the next lookup misses instead of failing again.
            DiskCache.getInstance().remove(CachePolicy.keyOf(request));
            return null;
        }
    }

    /**
     * Stores a response read from the network and returns it with its body still readable.
     */
    public Response put(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return response;
        }
        MediaType contentType = body.contentType();
        // bytes() consumes the body, which is why the returned response gets a new body made from
        // the same bytes.
        byte[] bytes = body.bytes();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes; put passes
        // such failures to its caller and stores nothing.
        out.writeUTF(response.protocol().toString());
        out.writeInt(response.code());
        out.writeUTF(response.message());
        out.writeLong(response.sentRequestAtMillis());
        out.writeLong(response.receivedResponseAtMillis());
        Headers headers = response.headers();
        out.writeInt(headers.size());
        for (int i = 0; i < headers.size(); i++) {
            out.writeUTF(headers.name(i));
            out.writeUTF(headers.value(i));
        }
        // An absent content type is written as an empty string, which get turns back into a null
        // media type.
        out.writeUTF(contentType == null ? "" : contentType.toString());
        out.writeInt(bytes.length);
        out.write(bytes);
        out.flush();
        DiskCache.getInstance().put(CachePolicy.keyOf(response.request()), buffer.toByteArray());
        return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
    }

    /**
     * Counts what a cache strategy chose: a network request, or a stored response alone.
     */
    public synchronized void trackResponse(CacheStrategy strategy) {
        // Every call counts as a request; a strategy with neither a network request nor a cached
        // response adds to neither of the other two counters.
        requestCount++;
        if (strategy.networkRequest != null) {
            networkCount++;
        } else if (strategy.cacheResponse != null) {
            hitCount++;
        }
    }
}
