package com.welvitix.android.support.adapter;

import retrofit2.Response;

/**
 * 错误信息 容器
 */
public final class Result<T> {
    /**
     * Exactly one of response and error is non-null. Both factories reject null, and the
     * constructor is private.
     */
    public static <T> Result<T> error(Throwable error) {
        if (error == null) {
            throw new NullPointerException("error == null");
        }
        return new Result<T>(null, error);
    }

    public static <T> Result<T> success(Response<T> response) {
        if (response == null) {
            throw new NullPointerException("response == null");
        }
        return new Result<T>(response, null);
    }

    private final Response<T> response;
    private final Throwable error;

    private Result(Response<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    /**
     * The response received from executing an HTTP request. Only present when {@link #isError()}
     * is false, null otherwise.
     */
    public Response<T> response() {
        return response;
    }

    /**
     * The error experienced while attempting to execute an HTTP request. Only present when
     * {@link #isError()} is true, null otherwise.
     */
    public Throwable error() {
        return error;
    }

    /**
     * {@code true} if the request resulted in an error. See {@link #error()} for the cause.
     */
    public boolean isError() {
        return error != null;
    }

}
