/*
 * Defers building the real OkHttp Call.Factory until the first newCall, then reuses it. The
 * volatile field plus the locked second check make createCallFactory run once per instance.
 */
package com.welvitix.android.support.api;

import okhttp3.Request;

/**
 * 惰性创建真正Call的工厂类
 */
public abstract class LazyCallFactory implements okhttp3.Call.Factory {
  private volatile okhttp3.Call.Factory callFactory;

  @Override
  public okhttp3.Call newCall(Request request) {
    if (callFactory == null) {
      synchronized (LazyCallFactory.this) {
        if (callFactory == null) {
          callFactory = createCallFactory();
        }
      }
    }

    return callFactory.newCall(request);
  }

  protected abstract okhttp3.Call.Factory createCallFactory();
}
