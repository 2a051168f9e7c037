package com.welvitix.android.support.adapter;

import android.support.annotation.Nullable;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Response;

/**
 * class responsible for extracting the {@link retrofit2.Response} from
 * {@link okhttp3.Response} without a network request dispatch
 */
public class ResponseParser {
    /**
     * reflection access to {@link OkHttpCall#parseResponse(okhttp3.Response)}
     * to parse the response only if present in the cache
     *
     * @param okHttpCall     call whose converter parses the response
     * @param okHttpResponse response to be parsed
     * @param <T>            response type
     * @return the parsed http response, or null if parsing failed
     */
    @Nullable
    public static <T> Response<T> parse(Call<T> okHttpCall, okhttp3.Response okHttpResponse) {
        // getDeclaredMethod searches only the runtime class itself, not its superclasses. A
        // missing method or any other exception is printed and yields null, so callers must check
        // for null.
        try {
            Method parseResponse = okHttpCall.getClass()
                    .getDeclaredMethod("parseResponse", okhttp3.Response.class);
            parseResponse.setAccessible(true);
            return (Response<T>) parseResponse.invoke(okHttpCall, okHttpResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
