/*
 * Shared OkHttp media types, each with a UTF-8 charset parameter, for building JSON, plain text,
 * multipart and image request bodies.
 */
package com.welvitix.android.support.api;

import okhttp3.MediaType;

public class MediaTypes {
    public static final MediaType JSON =  MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType MULTIPART = MediaType.parse("multipart/form-data; charset=utf-8");
    public static final MediaType IMAGE = MediaType.parse("image/jpg; charset=utf-8");
}
