/*
 * Returns one fixed sender id, read by the push config and by the registration upload.
 */
package com.welvitix.android.module.message.channel;

public class SenderIdProvider {
  public static String getSenderId() {
    return "YOUR_GCM_SENDER_ID";
  }
}
