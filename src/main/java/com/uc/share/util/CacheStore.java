/*
 * Stores string values in a private SharedPreferences file, each wrapped in a JSON object together
 * with its write time and a validity period. getCached rebuilds that object and returns the value
 * only while the entry has not expired; putCached writes the object and removeCached deletes it.
 * ShareSdk must already hold an application context when a CacheStore is constructed.
 */
package com.uc.share.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uc.share.open.ShareSdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use sharepref as a cache.
 */
public final class CacheStore {

  private final SharedPreferences prefs;

  public CacheStore() {
    prefs = ShareSdk.getApplicationContext().getSharedPreferences(
        "com.uc.shareSdk.SharedPreferences", Context.MODE_PRIVATE);
  }

  public final String getCached(String key) {
    String value = null;
    if (!TextUtils.isEmpty(key)) {
      String result = prefs.getString(key, null);
      if (result != null) {
        try {
          JSONObject jsonObject = new JSONObject(result);
          // A missing period falls back to Long.MAX_VALUE, so an entry stored without one is
          // treated as never expiring.
          long dataTimeStamp = jsonObject.optLong("DataTimeStamp");
          long dataValidPeriod = jsonObject.optLong("DataValidPeriod", Long.MAX_VALUE);

          // For example, an entry stored at 1000 with a period of 500 is expired at 1600 because
          // 600 > 500, so null is returned; a read at 1400 returns the value.
          boolean expire = System.currentTimeMillis() - dataTimeStamp > dataValidPeriod;
          if (!expire) {
            value = jsonObject.getString(key);
          }
        } catch (JSONException e) {
          //NO-OP
        }
      }
    }
    return value;
  }

  public final void putCached(String key, String value, long dataValidPeriod) {

    // Empty or null keys and values are never written.
    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
      return;
    }

    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(key, value);
      jsonObject.put("DataTimeStamp", System.currentTimeMillis());
      // The period argument is stored so the entry expires once it has passed.
      jsonObject.put("DataValidPeriod", dataValidPeriod);
      prefs.edit().putString(key, jsonObject.toString()).apply();
    } catch (JSONException e) {
      //NO-OP
    }
  }

  public final void removeCached(String key) {
    if (!TextUtils.isEmpty(key)) {
      prefs.edit().remove(key).apply();
    }
  }

}
