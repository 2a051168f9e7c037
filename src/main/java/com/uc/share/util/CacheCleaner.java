package com.uc.share.util;

import android.text.TextUtils;

/**
 * Removes entries from the SharedPreferences cache.
 */
public final class CacheCleaner {

  /**
   * Empty or null keys are ignored; any failure while removing is swallowed.
   */
  public static void clearCache(String key) {
    if (!TextUtils.isEmpty(key)) {
      try {
        new CacheStore().removeCached(key);
      } catch (Exception e) {
        //NO-OP
      }
    }
  }
}
