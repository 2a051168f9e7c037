/*
 * Builds and caches Retrofit proxies for the file service, apart from ApiManager, with its own
 * cache, lock and base URL. Its call factory returns the plain client from HttpClients, which has
 * no retry interceptor. createService always adds the default converter from
 * GsonConverterFactory2. init stores the proxy that getFileService returns, so init must run
 * first.
 */
package com.welvitix.android.support.api;

import android.content.Context;

import okhttp3.Call;

import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.http.converter.GsonConverterFactory2;
import com.welvitix.android.support.adapter.RxCallAdapterFactory;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public class FileApiManager {
    /**
     * Read once when the class loads; a system property overrides the default.
     */
    private static String BASE_URL = System.getProperty("welvitix.file.url", "https://api.example");
    /**
     * One proxy per interface class, so a later call with another base URL for the same class gets
     * the cached proxy.
     */
    private static Map<Class<?>, Object> serviceCache = new HashMap<>();
    private static FileApiService fileService;
    private static FileApiManager instance = null;

    public static FileApiManager getInstance() {
        if(instance == null){
            synchronized (FileApiManager.class){
                if(instance == null){
                    instance = new FileApiManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        fileService = createService(context, FileApiService.class, BASE_URL);
    }

    public static FileApiService getFileService(){
        return fileService;
    }

    public static <T> T createService(final Context context, Class<T> serviceClass, String baseUrl) {
        T service = (T) serviceCache.get(serviceClass);
        if (service == null) {
            synchronized (FileApiManager.class) {
                // Repeats the lookup under the class lock so that concurrent first calls do not
                // both build a proxy. The anonymous factory captures the Context for the client
                // lookup.
                if ((service = (T) serviceCache.get(serviceClass)) == null) {
                    Retrofit.Builder builder = new Retrofit.Builder()
                            .callFactory(new LazyCallFactory() {
                                @Override
                                protected Call.Factory createCallFactory() {
                                    return HttpClients.getPlainClient(context);
                                }
                            })
                            .callbackExecutor(ThreadPools.threadPool)
                            .baseUrl(baseUrl).addCallAdapterFactory(RxCallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory2.createDefault());

                    service = builder.build().create(serviceClass);
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("created new service: %s", service);
                    serviceCache.put(serviceClass, service);
                }
            }
        }
        return service;
    }
}
