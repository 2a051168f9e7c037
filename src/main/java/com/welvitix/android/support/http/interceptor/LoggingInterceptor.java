/*
 * Times every call. Depending on MainApplication.isRelease(), it either reports timing and outcome
 * through AppEventStat (release builds) or logs the request, response headers and response text
 * (other builds). On failure the IOException is logged, reported as net_fail in release builds,
 * and rethrown unchanged, so interceptors above see the same error. Response text is logged from a
 * copy of already-buffered bytes, so the caller can still read the body.
 */
package com.welvitix.android.support.http.interceptor;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.stat.AppEventStat;

import java.io.IOException;
import java.nio.charset.Charset;

public class LoggingInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();

        if (!MainApplication.isRelease())
        {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Sending request url=%s body=%s on %s%n%s",
                    request.url(), bodyToString(request), chain.connection(), request.headers());
        }

        // nanoTime is monotonic. Dividing by 1e6 gives milliseconds, so 12,500,000 ns becomes 12.5
        // ms.
        long start = System.nanoTime();
        Response response;

        try
        {
            response = chain.proceed(request);
            long end = System.nanoTime();
            if (MainApplication.isRelease())
            {
                // A non-null cacheResponse means the cache was involved in producing this
                // response.
                AppEventStat.logNetTime(request.url().encodedPath(), "net_spend_time",
                        (end - start) / 1e6, response.cacheResponse() != null);
                // The same net_fail event is also sent on success, with true and "success". The
                // catch block sends it with false and the exception text.
                AppEventStat.logNetStatistic(request.url().encodedPath(), "net_fail",
                        true, response.cacheResponse() != null, "success");
            }
            if (!MainApplication.isRelease())
            {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Received response for %s in %.1fms%n%s",
                        response.request().url(), (end - start) / 1e6, response.headers());
            }
            // This debug line runs in every build, release included.
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("statictisRequest success");
        } catch (IOException e)
        {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(e);
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("statictisRequest error");
            if (MainApplication.isRelease())
            {
                AppEventStat.logNetStatistic(request.url().encodedPath(),
                        "net_fail", false, false, e.toString());
            }
            // Rethrowing keeps the original exception type, so retry logic further up can still
            // inspect it.
            throw e;
        }

        if (!MainApplication.isRelease())
        {
            ResponseBody responseBody = response.body();
            if (responseBody != null)
            {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("contentLength = " + responseBody.contentLength());
                // source.buffer() exposes only bytes already pulled into memory, and clone copies
                // them, so reading the copy consumes nothing from the body. The logged text can be
                // partial when more of the body has yet to arrive.
                okio.BufferedSource source = responseBody.source();
                Charset charset = okhttp3.internal.Util.bomAwareCharset(source, getResponseCharset(responseBody));
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("resp = " + source.buffer().clone().readString(charset));
            }
        }

        return response;
    }

    /**
     * Falls back to Util.UTF_8 when there is no content type or it names no charset.
     */
    private Charset getResponseCharset(ResponseBody responseBody)
    {
        Charset charset = okhttp3.internal.Util.UTF_8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null)
        {
            charset = contentType.charset();
            if (charset == null)
            {
                charset = okhttp3.internal.Util.UTF_8;
            }
        }
        return charset;
    }

    /**
     * Writes the body into a scratch buffer and reads it back as UTF-8. The result is "" when
     * there is no body and "did not work" when writing fails.
     */
    private String bodyToString(Request request)
    {

        try
        {
            Request copy = request.newBuilder().build();
            okio.Buffer buffer = new okio.Buffer();
            RequestBody body = copy.body();
            if (body == null)
                return "";
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e)
        {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(e);
            return "did not work";
        }
    }
}
