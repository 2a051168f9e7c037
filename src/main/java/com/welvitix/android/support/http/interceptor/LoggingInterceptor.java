package com.welvitix.android.support.http.interceptor;

import c.aa;
import c.ab;
import c.ac;
import c.ad;
import c.u;
import c.v;

import com.welvitix.android.app.MainApplication;
import com.welvitix.android.lib.stat.AppEventStat;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Logs requests and responses in non-release builds and sends timing and failure stats in release
 * builds. It rethrows IOExceptions after recording them.
 */
public class LoggingInterceptor implements u
{
    @Override
    public ac a(u.a_2 chain) throws IOException
    {
        aa request = chain.a();

        if (!MainApplication.isRelease())
        {
            net.neevek.android.lib.easyfragment.d.a_2.a("Sending request url=%s body=%s on %s%n%s",
                    request.a(), bodyToString(request), chain.b(), request.c());
        }

        // nanoTime differences divided by 1e6 give milliseconds. For example, 12,300,000 ns
        // becomes 12.3 ms.
        long start = System.nanoTime();
        ac response;

        try
        {
            response = chain.a(request);
            long end = System.nanoTime();
            if (MainApplication.isRelease())
            {
                AppEventStat.logNetTime(request.a().h(), "net_spend_time",
                        (end - start) / 1e6, response.k() != null);
                AppEventStat.logNetStatistic(request.a().h(), "net_fail",
                        true, response.k() != null, "success");
            }
            if (!MainApplication.isRelease())
            {
                net.neevek.android.lib.easyfragment.d.a_2.a("Received response for %s in %.1fms%n%s",
                        response.a().a(), (end - start) / 1e6, response.g());
            }
            net.neevek.android.lib.easyfragment.d.a_2.a("statictisRequest success");
        } catch (IOException e)
        {
            net.neevek.android.lib.easyfragment.d.a_2.a(e);
            net.neevek.android.lib.easyfragment.d.a_2.a("statictisRequest error");
            if (MainApplication.isRelease())
            {
                AppEventStat.logNetStatistic(request.a().h(),
                        "net_fail", false, false, e.toString());
            }
            // Rethrows the exception so callers still see it after it has been logged.
            throw e;
        }

        if (!MainApplication.isRelease())
        {
            ad responseBody = response.h();
            if (responseBody != null)
            {
                net.neevek.android.lib.easyfragment.d.a_2.a("contentLength = " + responseBody.contentLength());
                // Reads from the source's buffer and does not consume it, so the body is still
                // readable downstream. Only the bytes that are already buffered get logged.
                d.e source = responseBody.source();
                Charset charset = c.a.c_2.a(source, getResponseCharset(responseBody));
                net.neevek.android.lib.easyfragment.d.a_2.a("resp = " + source.b().t().a(charset));
            }
        }

        return response;
    }

    /**
     * Falls back to c.a.c_2.e when there is no content type or it names no charset.
     */
    private Charset getResponseCharset(ad responseBody)
    {
        Charset charset = c.a.c_2.e;
        v contentType = responseBody.contentType();
        if (contentType != null)
        {
            charset = contentType.c();
            if (charset == null)
            {
                charset = c.a.c_2.e;
            }
        }
        return charset;
    }

    /**
     * Copies the request before writing its body out, so the original body stays available to
     * send. No body gives an empty string.
     */
    private String bodyToString(aa request)
    {

        try
        {
            aa copy = request.e().b();
            d.c_2 buffer = new d.c_2();
            ab body = copy.d();
            if (body == null)
                return "";
            body.writeTo(buffer);
            return buffer.p();
        } catch (IOException e)
        {
            net.neevek.android.lib.easyfragment.d.a_2.a(e);
            return "did not work";
        }
    }
}
