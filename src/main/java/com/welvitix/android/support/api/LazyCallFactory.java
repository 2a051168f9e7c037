package com.welvitix.android.support.api;

import c.aa;

/**
 * 惰性创建真正Call的工厂类
 */
public abstract class LazyCallFactory implements c.e.a_2 {
  /**
   * Built on first use, so creating the factory does not build the underlying client.
   */
  private c.e.a_2 callFactory;

  /**
   * Only the first call pays the cost of createCallFactory; later calls skip the lock once the
   * field is seen as set.
   */
  @Override
  public c.e a(aa request) {
    if (callFactory == null) {
      synchronized (LazyCallFactory.this) {
        if (callFactory == null) {
          callFactory = createCallFactory();
        }
      }
    }

    return callFactory.a(request);
  }

  protected abstract c.e.a_2 createCallFactory();
}
