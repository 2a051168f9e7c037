/*
 * Lazily builds and holds three shared OkHttp clients that differ only in their interceptor
 * chains. The API client adds logging, retry and cache-stale handling, the plain client drops
 * retry, and the minimal client keeps only the user agent. All three start from newClientBuilder,
 * which sets connect, read and write timeouts from the current network type and attaches
 * CommonInterceptor and a per-path event listener factory. The first client built registers one
 * network listener, which rebuilds every existing client with a new timeout when the network type
 * changes.
 */
package com.welvitix.android.support.api;

import android.content.Context;
import android.support.annotation.NonNull;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.welvitix.android.lib.util.TimeoutUtils;
import com.welvitix.android.support.http.interceptor.CacheStaleInterceptor;
import com.welvitix.android.support.http.interceptor.LoggingInterceptor;
import com.welvitix.android.support.http.interceptor.RetryInterceptor;
import com.welvitix.android.support.http.interceptor.StatisticsEventListener;
import com.welvitix.android.support.http.interceptor.UserAgentInterceptor;
import com.welvitix.android.support.network.NetworkListener;
import com.welvitix.android.support.network.NetworkMonitor;
import com.welvitix.net.CommonInterceptor;

import java.util.concurrent.TimeUnit;

public class HttpClients {

    private static OkHttpClient minimalClient;
    private static OkHttpClient plainClient;
    private static OkHttpClient apiClient;
    /**
     * Created once and registered with NetworkMonitor by the first client build. All three getters
     * call registerHostListener while holding the class lock, so its null check runs under that
     * lock.
     */
    private static HostChangeListener hostListener;

    static void refreshTimeouts(int timeoutSeconds) {
        applyTimeouts(timeoutSeconds);
    }

    public static OkHttpClient getApiClient(Context context) {
        if (apiClient == null) {
            synchronized (HttpClients.class) {
                if (apiClient == null) {
                    // OkHttp runs application interceptors in the order they were added.
                    // CommonInterceptor from newClientBuilder runs first, then user agent,
                    // logging, retry and cache-stale.
                    apiClient = newClientBuilder(context)
                            .addInterceptor(new UserAgentInterceptor())
                            .addInterceptor(new LoggingInterceptor())
                            .addInterceptor(new RetryInterceptor())
                            .addInterceptor(new CacheStaleInterceptor())
                            .build();
                    registerHostListener();
                }
            }
        }
        return apiClient;
    }

    public static OkHttpClient getPlainClient(Context context) {
        if (plainClient == null) {
            synchronized (HttpClients.class) {
                if (plainClient == null) {
                    plainClient = newClientBuilder(context)
                            .addInterceptor(new UserAgentInterceptor())
                            .addInterceptor(new LoggingInterceptor())
                            .addInterceptor(new CacheStaleInterceptor())
                            .build();
                    registerHostListener();
                }
            }
        }
        return plainClient;
    }

    public static OkHttpClient getMinimalClient(Context context) {
        if (minimalClient == null) {
            synchronized (HttpClients.class) {
                if (minimalClient == null) {
                    minimalClient = newClientBuilder(context)
                            .addInterceptor(new UserAgentInterceptor())
                            .build();
                    registerHostListener();
                }
            }
        }
        return minimalClient;
    }

    public static OkHttpClient getDefaultClient(Context context) {
        return getMinimalClient(context);
    }

    /**
     * Only the static fields are replaced, so getters called afterwards return the rebuilt
     * clients, and a client never built stays null.
     */
    private static void applyTimeouts(int timeout) {
        if (apiClient != null) {
            apiClient = withTimeouts(apiClient, timeout);
        }
        if (plainClient != null) {
            plainClient = withTimeouts(plainClient, timeout);
        }
        if (minimalClient != null) {
            minimalClient = withTimeouts(minimalClient, timeout);
        }
    }

    private static OkHttpClient withTimeouts(final OkHttpClient client, final int timeout) {
        // newBuilder keeps the client's interceptors, listener factory and connection pool, and
        // only the three timeouts change.
        return client.newBuilder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();
    }

    private static OkHttpClient.Builder newClientBuilder(Context context) {
        // The timeout in seconds comes from the network type at build time; HostChangeListener
        // later rebuilds the clients when that type changes.
        String network = NetworkMonitor.getInstance().getNetworkType();
        int timeout = TimeoutUtils.getTimeout(network);

        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .addInterceptor(createLoggingInterceptor())
                .eventListenerFactory(createRouteInterceptor());
    }

    // Only a few endpoints get a statistics listener; all other calls use no listener.
    @NonNull
    private static EventListener.Factory createRouteInterceptor() {
        return call -> {
            // Matching is exact on the encoded path, which excludes the query string, so a longer
            // or versioned path gets EventListener.NONE.
            String encodedPath = call.request().url().encodedPath();
            if("/page/home".equals(encodedPath)
                    || "/page/category".equals(encodedPath)
                    || "/video/detail".equals(encodedPath)
                    || "/video/dailyDetail".equals(encodedPath)){
                return new StatisticsEventListener(call);
            }
            return EventListener.NONE;
        };
    }

    private static void registerHostListener() {
        if (hostListener == null) {
            hostListener = new HostChangeListener();
            NetworkMonitor.getInstance().addListener(hostListener);
        }
    }

    private static Interceptor createLoggingInterceptor() {
        return new CommonInterceptor();
    }

    // Re-applies the timeouts whenever the network type changes.
    static class HostChangeListener implements NetworkListener {
        /**
         * The last network type seen. It starts null, so the first non-null type reported always
         * triggers a refresh.
         */
        private String host;

        @Override
        public void onNetworkLost() {

        }

        @Override
        public void onNetworkChanged(String network) {
            // A null type and a repeat of the same type are ignored. For example, reports A, A, B
            // refresh the timeouts twice, once for A and then for B.
            if (network != null && !network.equals(host)) {
                int timeout = TimeoutUtils.getTimeout(network);
                refreshTimeouts(timeout);
                host = network;
            }
        }
    }
}
