/*
 * Holds a session token and timestamp in static fields. setToken ignores null or empty values, so
 * only clear removes the token. clear also resets the timestamp to 0.
 */
package com.galmenix.android.sdk.core.net;

import android.text.TextUtils;

public final class SessionCache{
  private static String token;
  private static long timestamp;

  public static void setToken(String token) {
    if (TextUtils.isEmpty(token)) return;
    SessionCache.token = token;
  }

  public static String getToken(){
    return SessionCache.token;
  }

  public static long getTimestamp() {
    return SessionCache.timestamp;
  }

  public static void setTimestamp(long timestamp) {
    SessionCache.timestamp = timestamp;
  }

  public static void clear() {
    SessionCache.timestamp = 0;
    SessionCache.token = null;
  }
}
