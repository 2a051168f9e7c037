/*
 * Builds and caches Retrofit service proxies for the main API. Every factory method ends in
 * createServiceWithClient, which keeps one proxy per interface class in a static map, guarded by
 * the class lock. The call factory handed to Retrofit is a LazyCallFactory whose createCallFactory
 * returns the shared API OkHttpClient from HttpClients. init must run before getApiService, which
 * otherwise returns null.
 */
package com.welvitix.android.support.api;

import android.content.Context;

import okhttp3.Call;

import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.http.converter.GsonConverterFactory2;
import com.welvitix.android.support.adapter.RxCallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@SuppressWarnings("unchecked")
public class ApiManager {

    private static final String TAG = ApiManager.class.getSimpleName();
    /**
     * Read once when the class loads, from a system property, with a built-in default when the
     * property is unset.
     */
    private static String BASE_URL = System.getProperty("welvitix.api.url", "https://api.example");
    /**
     * Keyed only by interface class, so a later request for the same class returns the first proxy
     * whatever base URL or converter it passes.
     */
    private static Map<Class<?>, Object> serviceCache = new HashMap<>();
    private static ApiService apiService;
    private static ApiManager instance = null;

    public static ApiManager getInstance() {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        apiService = createService(context, ApiService.class, BASE_URL);
    }

    public static ApiService getApiService() {
        return apiService;
    }

    /**
     * Uses the default converter from GsonConverterFactory2. The HTTP client is not built here; it
     * is returned from createCallFactory, which the LazyCallFactory base invokes.
     */
    public static <T> T createService(final Context context, Class<T> serviceClass, String baseUrl) {
        return createServiceWithClient(new LazyCallFactory() {
            @Override
            protected Call.Factory createCallFactory() {
                return HttpClients.getApiClient(context);
            }
        }, serviceClass, baseUrl, GsonConverterFactory2.createDefault());
    }

    public static <T> T createServiceWithConverter(final Context context, Class<T> serviceClass, String baseUrl, Converter.Factory factory) {
        return createServiceWithClient(new LazyCallFactory() {
            @Override
            protected Call.Factory createCallFactory() {
                return HttpClients.getApiClient(context);
            }
        }, serviceClass, baseUrl, factory);
    }

    public static <T> T createServiceWithClient(final Call.Factory callFactory, Class<T> serviceClass, String baseUrl, Converter.Factory converterFactory) {
        // The lookup repeats under the class lock so that two first calls for one class do not
        // both build and store a proxy.
        T service = (T) serviceCache.get(serviceClass);
        if (service == null) {
            synchronized (ApiManager.class) {
                if ((service = (T) serviceCache.get(serviceClass)) == null) {
                    Retrofit.Builder builder = new Retrofit.Builder()
                            .callFactory(callFactory)
                            .callbackExecutor(ThreadPools.threadPool)
                            .baseUrl(baseUrl)
                            .addCallAdapterFactory(RxCallAdapterFactory.create());
                    // A null converter factory leaves Retrofit with only its built-in converters.
                    if (converterFactory != null) {
                        builder.addConverterFactory(converterFactory);
                    }

                    service = builder.build().create(serviceClass);
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("created new service: %s", service);
                    serviceCache.put(serviceClass, service);
                }
            }
        }
        return service;
    }

    public static ShareApi getShareService(){
        // The share service uses the stock Gson converter and its own base URL, read from a system
        // property. As with every cached service, only the first call's URL takes effect.
        return ApiManager.createServiceWithConverter(AppContextProvider.getContext(), ShareApi.class, System.getProperty("welvitix.share.url", "http://links.example"), GsonConverterFactory.create());
    }
}
