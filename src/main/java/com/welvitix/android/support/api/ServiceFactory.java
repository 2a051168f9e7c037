/*
 * Creates Retrofit service proxies and caches one per interface class. All of them share the base
 * URL read from a system property, with a fixed fallback. The OkHttp client comes lazily through
 * LazyCallFactory, so HttpClients.getDefaultClient runs on the first request rather than at
 * creation. init must run before getLoggerService, which otherwise returns null.
 */
package com.welvitix.android.support.api;

import android.content.Context;

import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.adapter.RxCallAdapterFactory;
import com.welvitix.android.support.http.converter.GsonConverterFactory2;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;
import retrofit2.Retrofit;

public class ServiceFactory {
  private static ServiceFactory instance = null;
  private static HashMap<Class<?>, Object> serviceCache = new HashMap<>();

  private static LoggerApi loggerService;

  public static ServiceFactory getInstance() {
    if (instance == null) {
      synchronized (ServiceFactory.class) {
        if (instance == null) {
          instance = new ServiceFactory();
        }
      }
    }

    return instance;
  }

  public void init(Context context) {
    loggerService = createService(context, LoggerApi.class);
  }

  public static LoggerApi getLoggerService() {
    return loggerService;
  }

  @SuppressWarnings("unchecked")
  public static <T> T createService(Context context, Class<T> serviceClass) {
    // The cache is checked twice: the second lookup inside the lock keeps two threads from
    // building the same service. Only the context from a class's first creation is captured, and
    // later contexts are ignored once that class is cached.
    Object service = serviceCache.get(serviceClass);
    if (service == null) {
      synchronized (ServiceFactory.class) {
        service = serviceCache.get(serviceClass);
        if (service == null) {
          Retrofit retrofit = new Retrofit.Builder()
              .addConverterFactory(GsonConverterFactory2.createDefault())
              .addCallAdapterFactory(RxCallAdapterFactory.create())
              .baseUrl(System.getProperty("welvitix.logger.url", "https://logger.app.example"))
              .callbackExecutor(ThreadPools.threadPool)
              .callFactory(new LazyCallFactory() {
                @Override
                protected okhttp3.Call.Factory createCallFactory() {
                  return HttpClients.getDefaultClient(context);
                }
              })
              .build();

          service = retrofit.create(serviceClass);
          serviceCache.put(serviceClass, service);
          EasyFragmentLogger.debug("created new service: %s", service);
        }
      }
    }

    return (T)service;
  }
}
