/*
 * An OkHttp EventListener, built from the call whose path it reports, that measures the phases of
 * that call. It sends them as one analytics event when the call ends or fails. Each duration
 * starts at -1, becomes -2 when its start event fires, and is set to whole milliseconds when its
 * end event fires, so -2 in a report marks a phase that began but did not finish. The last error
 * text, whether the cache was used, the body size and the path are sent along with the durations.
 */
package com.welvitix.android.support.http.interceptor;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Response;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DeviceInfo;

import analytics.Analytics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;

public class StatisticsEventListener extends EventListener
{

    /**
     * Duration values mean: -1 never started, -2 started but not ended, otherwise elapsed
     * milliseconds truncated toward zero.
     */
    private int dnsDuration = -1;
    private int connectDuration = -1;
    private int secureConnectDuration = -1;
    private int responseHeaderDuration = -1;
    private int responseBodyDuration = -1;
    private int callDuration = -1;
    /**
     * These start timestamps only mean something once the matching start event has fired.
     */
    private long dnsStart;
    private long connectStart;
    private long secureConnectStart;
    private long responseHeaderStart;
    private long responseBodyStart;
    private long callStart;
    private boolean fromCache;
    private String errorLog;
    private long responseSize;
    private String path;

    public StatisticsEventListener(Call call)
    {
        // encodedPath excludes host and query, so calls that differ only in parameters report the
        // same path.
        path = call.request().url().encodedPath();
    }

    @Override
    public void dnsStart(Call call, String domainName)
    {
        super.dnsStart(call, domainName);
        dnsDuration = -2;
        dnsStart = System.nanoTime();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList)
    {
        super.dnsEnd(call, domainName, inetAddressList);
        // For example, 3,700,000 ns elapsed gives 3.7, and the cast to int stores 3.
        dnsDuration = (int) ((System.nanoTime() - dnsStart) / 1e6);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy)
    {
        super.connectStart(call, inetSocketAddress, proxy);
        connectStart = System.nanoTime();
        connectDuration = -2;
    }

    @Override
    public void secureConnectStart(Call call)
    {
        super.secureConnectStart(call);
        secureConnectDuration = -2;
        secureConnectStart = System.nanoTime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake)
    {
        super.secureConnectEnd(call, handshake);
        // In OkHttp the TLS handshake happens inside the connect phase, so this time is also
        // counted in connectDuration.
        secureConnectDuration = (int) ((System.nanoTime() - secureConnectStart) / 1e6);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol)
    {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // Each connectStart overwrites the start time. With several connection attempts, only the
        // last one is measured, and a failed attempt leaves -2 until a later connect succeeds.
        connectDuration = (int) ((System.nanoTime() - connectStart) / 1e6);
    }

    @Override
    public void responseHeadersStart(Call call)
    {
        super.responseHeadersStart(call);
        responseHeaderDuration = -2;
        responseHeaderStart = System.nanoTime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response)
    {
        super.responseHeadersEnd(call, response);
        responseHeaderDuration = (int) ((System.nanoTime() - responseHeaderStart) / 1e6);
        // Records whether the cache took part in producing this response.
        fromCache = response.cacheResponse() != null;
    }

    @Override
    public void responseBodyStart(Call call)
    {
        super.responseBodyStart(call);
        responseBodyDuration = -2;
        responseBodyStart = System.nanoTime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount)
    {
        super.responseBodyEnd(call, byteCount);
        responseBodyDuration = (int) ((System.nanoTime() - responseBodyStart) / 1e6);
        // byteCount is the total number of body bytes read.
        responseSize = byteCount;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe)
    {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (ioe != null)
        {
            // Only the latest failure text is kept, so a later callFailed overwrites this message.
            errorLog = ioe.toString();
        }
    }

    @Override
    public void callStart(Call call)
    {
        super.callStart(call);
        callStart = System.nanoTime();
        callDuration = -2;
    }

    @Override
    public void callEnd(Call call)
    {
        super.callEnd(call);
        callDuration = (int) ((System.nanoTime() - callStart) / 1e6);
        reportStatistics();
    }

    @Override
    public void callFailed(Call call, IOException ioe)
    {
        super.callFailed(call, ioe);
        if (ioe != null)
        {
            errorLog = ioe.toString();
        }
        // Reporting here as well as in callEnd means a failed call still sends its partial
        // timings.
        reportStatistics();
    }

    private void reportStatistics()
    {
        // net_size is sent as a string while the durations stay ints. net_log is null when no
        // failure was seen.
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("net_dns_duration", dnsDuration);
        map.put("net_connect_duration", connectDuration);
        map.put("net_secure_connect_duration", secureConnectDuration);
        map.put("net_response_header_duration", responseHeaderDuration);
        map.put("net_response_body_duration", responseBodyDuration);
        // The IMSI is read again for every report rather than cached.
        map.put("net_imsi", DeviceInfo.getImsi(AppContextProvider.getContext()));
        map.put("net_call", callDuration);
        map.put("net_cache", fromCache);
        map.put("net_log", errorLog);
        map.put("net_path", path);
        map.put("net_size", String.valueOf(responseSize));
        Analytics.newEvent("none_dau").category("net_statistic").label("net_duration").params(map).commit();
    }
}
