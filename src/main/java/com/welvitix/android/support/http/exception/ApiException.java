/*
 * An IOException subtype that carries a numeric code and an id next to the message, so API
 * envelope errors can pass through OkHttp and Retrofit paths that expect IOException. Three shared
 * instances with negative codes mark local conditions. The static helpers compare codes, not
 * object identity.
 */
package com.welvitix.android.support.http.exception;

import java.io.IOException;

public class ApiException extends IOException
{

    /**
     * These instances are created once and thrown from many places. Their stack traces therefore
     * point to class initialisation, not to the place that threw them.
     */
    public static final ApiException NO_NETWORK = new ApiException(-10000, null);
    public static final ApiException TIMEOUT = new ApiException(-10001, null);
    public static final ApiException NO_MORE_DATA = new ApiException(-10002, null);

    private int code;
    private long id;

    public int getCode()
    {
        return code;
    }

    public ApiException()
    {
        super();
    }

    public ApiException(int code, String msg)
    {
        super(msg);
        this.code = code;
    }

    public ApiException(int code, String msg, long id)
    {
        super(msg);
        this.code = code;
        this.id = id;
    }

    public static boolean isNoNetwork(Throwable throwable)
    {
        ApiException apiException = asApiException(throwable);
        return apiException != null && apiException.getCode() == NO_NETWORK.getCode();
    }

    public static boolean isNoMoreDataError(Throwable throwable)
    {
        ApiException apiException = asApiException(throwable);
        return apiException != null && apiException.getCode() == NO_MORE_DATA.getCode();
    }

    /**
     * Returns null for null and for any other throwable, including an ApiException that is only
     * wrapped as a cause.
     */
    public static ApiException asApiException(Throwable throwable)
    {
        return throwable != null && throwable instanceof ApiException ? (ApiException) throwable : null;
    }
}
