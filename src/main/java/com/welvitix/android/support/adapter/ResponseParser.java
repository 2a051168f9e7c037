package com.welvitix.android.support.adapter;

import android.support.annotation.Nullable;

import c.ac;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Response;

/**
 * class responsible for extracting the {@link retrofit2.Response} from
 * {@link okhttp3.Response} without a network request dispatch
 */
public class ResponseParser {
    /**
     * reflection access to {@link OkHttpCall#parseResponse(ac)}
     * to parse the response only if present in the cache
     *
     * @param okHttpCall     call whose converter parses the response
     * @param okHttpResponse response to be parsed
     * @param <T>            response type
     * @return the parsed http response, or null if parsing failed
     */
    @Nullable
    public static <T> Response<T> parse(Call<T> okHttpCall, ac okHttpResponse) {
        // getDeclaredMethod searches only the runtime class itself, not its superclasses. A
        // missing method or any other exception is printed and yields null, so callers must check
        // for null.
        try {
            Method parseResponse = okHttpCall.getClass()
                    .getDeclaredMethod("parseResponse", ac.class);
            parseResponse.setAccessible(true);
            return (Response<T>) parseResponse.invoke(okHttpCall, okHttpResponse);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
