package com.welvitix.android.support.http.interceptor;

import c.aa;
import c.ac;
import c.u;

import java.io.IOException;
import java.util.List;

/**
 * if response is success and is stale, make successive request to refresh from server
 */
public class CacheStaleInterceptor implements u
{

    @Override
    public ac a(u.a_2 chain) throws IOException
    {
        aa request = chain.a();
        ac response = chain.a(request);

        if (response.d() && isStale(response))
        {
            net.neevek.android.lib.easyfragment.d.a_2.a("Response is stale, will reload over network: %s", request.a());

            // remove Cache-Control header
            aa staleRequest = request.e()
                    .b("Cache-Control")
                    .b();

            try
            {
                // If the refresh throws, the stale response is returned instead, so a refresh
                // failure never reaches the caller.
                ac refreshedResponse = chain.a(staleRequest);

                if (refreshedResponse != null)
                    net.neevek.android.lib.easyfragment.d.a_2.a("Stale response is refreshed for url: %s", staleRequest.a());
                else if (refreshedResponse == null)
                    refreshedResponse = response;

                return refreshedResponse;
            } catch (Exception e)
            {
                net.neevek.android.lib.easyfragment.d.a_2.a("Refreshing response failed: %s", e);
                return response;
            }
        } else
            return response;

    }

    /**
     * Stale means a Warning header that starts with code 110, which HTTP defines as "Response is
     * Stale".
     */
    private boolean isStale(ac response)
    {
        List<String> warnings = response.a("Warning");

        if (warnings != null)
        {
            for (String warning : warnings)
            {
                if (warning.startsWith("110"))
                {
                    return true;
                }
            }
        }

        return false;

    }
}
