/*
 * Makes one attempt, and each retryable failure raises the attempt budget by one, up to three
 * attempts in all. A retryable failure is a 500 or 503 status, or an IOException that shouldRetry
 * accepts. A successful response is returned at once. When the loop ends, the last response is
 * returned whether it succeeded or not, while a non-retryable exception, or one on the final
 * attempt, propagates.
 */
package com.welvitix.android.support.http.interceptor;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class RetryInterceptor implements Interceptor
{
    public RetryInterceptor()
    {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();

        Response response = null;
        // For example, 503, 503, 200 makes three calls and returns the 200. A 404 on the first
        // call does not raise the budget, so the loop ends and the 404 is returned.
        int maxTryCount = 1;
        int tryCount = 0;
        while (tryCount < maxTryCount)
        {
            tryCount += 1;
            try
            {
                // The previous failed response is closed before the next call so that its
                // connection is released.
                if (response != null)
                {
                    response.close();
                }
                response = chain.proceed(request);
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("response.isSuccessful() %b ", response.isSuccessful());
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("response.code() %d ", response.code());

                if (response.isSuccessful())
                {
                    return response;
                } else if ((response.code() == 503 || response.code() == 500) && maxTryCount < 3)
                {
                    maxTryCount += 1;
                }
            } catch (IOException e)
            {
                // Once the budget has reached 3, even a retryable exception is rethrown.
                boolean isRetry = maxTryCount < 3 && shouldRetry(e);
                if (isRetry)
                {
                    maxTryCount += 1;
                } else
                {
                    throw e;
                }
            }
        }
        return response;
    }

    /**
     * The checks run in order and the first matching type wins. For example, ConnectException
     * extends SocketException, so its branch must come before the SocketException branch to be
     * retried unconditionally. An SSLHandshakeException not caused by a CertificateException, and
     * a SocketException without "Permission denied", both fall through to the final true.
     */
    public boolean shouldRetry(IOException error)
    {
        if (error instanceof MalformedURLException)
        {
            return false;
        } else if (error instanceof ProtocolException)
        {
            return false;
        } else if (error instanceof UnknownHostException)
        {
            return true;
        } else if (error instanceof SSLHandshakeException)
        {
            if (error.getCause() instanceof CertificateException)
            {
                return false;
            }
        } else if (error instanceof SSLPeerUnverifiedException)
        {
            return false;
        } else if (error instanceof SocketTimeoutException
                || error instanceof ConnectException)
        {
            return true;
        } else if (error instanceof SocketException)
        {
            if (!TextUtils.isEmpty(error.getMessage())
                    && error.getMessage().contains("Permission denied"))
            {
                return false;
            }
        } else
        {
            // Any other IOException is retried unless its message contains "ENOSPC".
            if (!TextUtils.isEmpty(error.getMessage())
                    && error.getMessage().contains("ENOSPC"))
            {
                return false;
            }
            return true;
        }
        return true;
    }
}
