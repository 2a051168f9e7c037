package com.welvitix.android.support.http.interceptor;

import c.aa;
import c.ac;
import c.u;

import com.welvitix.android.lib.util.DeviceInfo;

import java.io.IOException;

/**
 * Picks the User-Agent per request and replaces any existing User-Agent header.
 */
public class UserAgentInterceptor implements u
{
    @Override
    public ac a(u.a_2 chain) throws IOException
    {
        aa originalRequest = chain.a();

        String url = originalRequest.a().f();
        String userAgent;

        // Matching is by substring anywhere in the URL, so any URL containing these strings,
        // including in a path or query, gets the WebView user agent.
        if (url != null && (url.contains("youtube.com") || url.contains("yout.com")))
        {
            userAgent = DeviceInfo.getWebViewUserAgent();
        } else
        {
            userAgent = DeviceInfo.getUserAgentInfo();
        }

        aa authorised = originalRequest.e()
                .a("User-Agent", userAgent)
                .b();

        return chain.a(authorised);
    }


}
