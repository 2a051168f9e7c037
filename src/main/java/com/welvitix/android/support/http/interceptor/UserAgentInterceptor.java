/*
 * Sets the User-Agent header on every request, replacing any existing one. URLs containing either
 * listed host string get the WebView user agent from DeviceInfo, and all others get the app's own.
 * The match is a plain substring test on the full URL, so a path or query containing those words
 * matches too.
 */
package com.welvitix.android.support.http.interceptor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import com.welvitix.android.lib.util.DeviceInfo;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor
{
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request originalRequest = chain.request();

        String url = originalRequest.url().toString();
        String userAgent;

        if (url != null && (url.contains("youtube.com") || url.contains("yout.com")))
        {
            userAgent = DeviceInfo.getWebViewUserAgent();
        } else
        {
            userAgent = DeviceInfo.getUserAgentInfo();
        }

        Request authorised = originalRequest.newBuilder()
                .header("User-Agent", userAgent)
                .build();

        return chain.proceed(authorised);
    }


}
