/*
 * An OkHttp interceptor for stale successful responses. When a response carries a Warning header
 * starting with 110, it sends the request again without its Cache-Control header and returns that
 * second response. If the second call throws, the first response is returned, so the caller still
 * gets the stale result instead of an error.
 */
package com.welvitix.android.support.http.interceptor;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import java.io.IOException;
import java.util.List;

/**
 * if response is success and is stale, make successive request to refresh from server
 */
public class CacheStaleInterceptor implements Interceptor
{

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException
    {
        Request request = chain.request();
        Response response = chain.proceed(request);

        // Unsuccessful responses are passed through untouched, even when they are stale.
        if (response.isSuccessful() && isStale(response))
        {
            net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Response is stale, will reload over network: %s", request.url());

            // remove Cache-Control header
            Request staleRequest = request.newBuilder()
                    .removeHeader("Cache-Control")
                    .build();

            try
            {
                // The stale response stays open while the refresh runs. It is closed only once a
                // replacement has arrived.
                Response refreshedResponse = chain.proceed(staleRequest);

                if (refreshedResponse != null)
                {
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Stale response is refreshed for url: %s", staleRequest.url());
                    response.close();
                }
                else if (refreshedResponse == null)
                    refreshedResponse = response;

                return refreshedResponse;
            } catch (Exception e)
            {
                net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("Refreshing response failed: %s", e);
                // The caller gets the stale but usable response rather than the refresh error.
                return response;
            }
        } else
            return response;

    }

    private boolean isStale(Response response)
    {
        List<String> warnings = response.headers("Warning");

        if (warnings != null)
        {
            for (String warning : warnings)
            {
                // Warn-code 110 marks a stale response in HTTP caching. Only the leading digits
                // are compared, so the rest of the header text does not matter.
                if (warning.startsWith("110"))
                {
                    return true;
                }
            }
        }

        return false;

    }
}
