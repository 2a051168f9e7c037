/*
 * Static helpers that create platforms and handlers by reflection, URL-encode and OAuth-style
 * percent-encode strings, and build SHA-1 hex digests. Reflection failures are swallowed and
 * reported as null or false rather than thrown.
 */
package com.uc.share.util;

import com.uc.share.platform.Platform;
import com.uc.share.platform.PlatformMethodHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class ShareUtils {

  /**
   * Looks up handlerName, takes its public constructor whose single parameter type is argClass,
   * and calls it with platform; any failure, such as a missing class or constructor, yields null.
   */
  public static PlatformMethodHandler createHandler(String handlerName, Class argClass,
      Platform platform) {
    PlatformMethodHandler handler;
    try {
      /**
       * Due to Proguard will rename handlerName,
       * if not add keep strategy in proguard-rules.pro
       */
      Constructor constructor = Class.forName(handlerName).getConstructor(argClass);
      handler = (PlatformMethodHandler) constructor.newInstance(platform);
    } catch (Exception e) {
      handler = null;
    }
    return handler;
  }

  /**
   * Encodes the string as UTF-8 form data, where a space becomes '+'; on any exception it prints
   * the stack trace and returns null.
   */
  public static String urlEncode(String s) {
    String ret = null;
    try {
      ret = URLEncoder.encode(s, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  private static String digest(String algorithm, byte[] data) {
    MessageDigest mdigest;
    try {
      mdigest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }

    mdigest.update(data);
    byte[] hash = mdigest.digest();

    // Each byte becomes two lowercase hex digits, high nibble first, with masking that removes
    // sign bits. For example, the byte 0xAB gives 'a' then 'b', and a 20-byte SHA-1 hash gives 40
    // characters.
    StringBuilder sb = new StringBuilder();
    for (byte b : hash) {
      sb.append(Integer.toHexString((b >> 4) & 0x0F));
      sb.append(Integer.toHexString((b >> 0) & 0x0F));
    }
    return sb.toString();
  }

  public static String sha1(byte[] data) {
    return digest("SHA-1", data);
  }

  /**
   * Percent-encodes a string in RFC 3986 style; returns an empty string for null.
   *
   * @param s string to encode
   */
  public static String percentEncode(final String s) {
    if (s == null) {
      return "";
    }
    try {
      // For example, "a b*~" is first encoded as "a+b*%7E" and then becomes "a%20b%2A~".
      return URLEncoder.encode(s, "UTF-8")
          // OAuth encodes some characters differently:
          .replace("+", "%20").replace("*", "%2A")
          .replace("%7E", "~");
    } catch (UnsupportedEncodingException wow) {
      throw new RuntimeException(wow.getMessage(), wow);
    }
  }

  public static Platform newPlatform(final String name) {
    Platform platform = null;
    try {
      // Needs a public no-argument constructor; on any failure it prints the stack trace and
      // returns null.
      platform = (Platform) Class.forName(name).newInstance();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return platform;
  }

  public static boolean hasPlatformClass(String name) {
    boolean result = false;
    try {
      String clsName = null;
      // Only these five names map to a class name. Any other name leaves clsName null, so
      // Class.forName throws and the result stays false.
      if ("Facebook".equals(name)) {
        clsName = "com.uc.share.platform.FacebookPlatform";
      } else if ("WhatsApp".equals(name)) {
        clsName = "com.uc.share.platform.WhatsAppPlatfrom";
      } else if ("Twitter".equals(name)) {
        clsName = "com.uc.share.platform.TwitterPlatform";
      } else if ("BBM".equals(name)) {
        clsName = "com.uc.share.platform.BBMPlatform";
      } else if ("Line".equals(name)) {
        clsName = "com.uc.share.platform.LinePlatform";
      }
      Class.forName(clsName);
      result = true;
    } catch (Exception e) {
    }
    return result;
  }

}
