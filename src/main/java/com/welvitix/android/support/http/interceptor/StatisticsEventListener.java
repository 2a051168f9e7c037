package com.welvitix.android.support.http.interceptor;

import c.ac;
import c.p;
import c.r;
import c.y;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DeviceInfo;

import analytics.Analytics;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;

/**
 * One instance per call. It records phase timings in milliseconds and reports them when the call
 * ends or fails. A value of -1 means the phase never started, and -2 means it started but did not
 * finish.
 */
public class StatisticsEventListener extends p
{

    private int dnsDuration = -1;
    private int connectDuration = -1;
    private int secureConnectDuration = -1;
    private int responseHeaderDuration = -1;
    private int responseBodyDuration = -1;
    private int callDuration = -1;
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

    /**
     * The path is taken from the call's request when the listener is created.
     */
    public StatisticsEventListener(c.e call)
    {
        path = call.a().a().h();
    }

    @Override
    public void a(c.e call, String domainName)
    {
        super.a(call, domainName);
        dnsDuration = -2;
        dnsStart = System.nanoTime();
    }

    @Override
    public void a(c.e call, String domainName, List<InetAddress> inetAddressList)
    {
        super.a(call, domainName, inetAddressList);
        // Casts to int after dividing by 1e6. For example, 2,500,000 ns becomes 2 ms.
        dnsDuration = (int) ((System.nanoTime() - dnsStart) / 1e6);
    }

    @Override
    public void a(c.e call, InetSocketAddress inetSocketAddress, Proxy proxy)
    {
        super.a(call, inetSocketAddress, proxy);
        connectStart = System.nanoTime();
        connectDuration = -2;
    }

    @Override
    public void a(c.e call)
    {
        super.a(call);
        secureConnectDuration = -2;
        secureConnectStart = System.nanoTime();
    }

    @Override
    public void a(c.e call, r handshake)
    {
        super.a(call, handshake);
        secureConnectDuration = (int) ((System.nanoTime() - secureConnectStart) / 1e6);
    }

    @Override
    public void a(c.e call, InetSocketAddress inetSocketAddress, Proxy proxy, y protocol)
    {
        super.a(call, inetSocketAddress, proxy, protocol);
        connectDuration = (int) ((System.nanoTime() - connectStart) / 1e6);
    }

    @Override
    public void b(c.e call)
    {
        super.b(call);
        responseHeaderDuration = -2;
        responseHeaderStart = System.nanoTime();
    }

    @Override
    public void a(c.e call, ac response)
    {
        super.a(call, response);
        responseHeaderDuration = (int) ((System.nanoTime() - responseHeaderStart) / 1e6);
        // Counts as from cache when the response has a cache response.
        fromCache = response.k() != null;
    }

    @Override
    public void c(c.e call)
    {
        super.c(call);
        responseBodyDuration = -2;
        responseBodyStart = System.nanoTime();
    }

    @Override
    public void a(c.e call, long byteCount)
    {
        super.a(call, byteCount);
        responseBodyDuration = (int) ((System.nanoTime() - responseBodyStart) / 1e6);
        responseSize = byteCount;
    }

    /**
     * Connect failure. Only the error is recorded here; the report is sent when the call fails.
     */
    @Override
    public void a(c.e call, InetSocketAddress inetSocketAddress, Proxy proxy, y protocol, IOException ioe)
    {
        super.a(call, inetSocketAddress, proxy, protocol, ioe);
        if (ioe != null)
        {
            errorLog = ioe.toString();
        }
    }

    @Override
    public void d(c.e call)
    {
        super.d(call);
        callStart = System.nanoTime();
        callDuration = -2;
    }

    @Override
    public void e(c.e call)
    {
        super.e(call);
        callDuration = (int) ((System.nanoTime() - callStart) / 1e6);
        reportStatistics();
    }

    @Override
    public void a(c.e call, IOException ioe)
    {
        super.a(call, ioe);
        if (ioe != null)
        {
            errorLog = ioe.toString();
        }
        // Reports on failure too, so calls that fail also send their partial timings.
        reportStatistics();
    }

    private void reportStatistics()
    {
        // The 6 is only the map's starting capacity. The map holds 11 entries and grows as needed.
        HashMap<String, Object> map = new HashMap<>(6);
        map.put("net_dns_duration", dnsDuration);
        map.put("net_connect_duration", connectDuration);
        map.put("net_secure_connect_duration", secureConnectDuration);
        map.put("net_response_header_duration", responseHeaderDuration);
        map.put("net_response_body_duration", responseBodyDuration);
        map.put("net_imsi", DeviceInfo.getImsi(AppContextProvider.getContext()));
        map.put("net_call", callDuration);
        map.put("net_cache", fromCache);
        map.put("net_log", errorLog);
        map.put("net_path", path);
        // The size is sent as a string, while the durations are sent as integers.
        map.put("net_size", String.valueOf(responseSize));
        Analytics.newEvent("none_dau").category("net_statistic").label("net_duration").params(map).commit();
    }
}
