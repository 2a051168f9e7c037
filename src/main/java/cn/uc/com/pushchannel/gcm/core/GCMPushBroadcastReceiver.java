/*
 * Hands every incoming broadcast to a new library GCMBroadcastReceiver, after first passing it the
 * GCMPushDispatcherService class name, and then marks the ordered broadcast result as RESULT_OK.
 */
package cn.uc.com.pushchannel.gcm.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * 接收GCM下发的消息，交由 GCMBroadcastReceiver 转发给 {@link GCMPushDispatcherService} 处理。
 */
public class GCMPushBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    GCMBroadcastReceiver.a(GCMPushDispatcherService.class.getName());
    new GCMBroadcastReceiver().onReceive(context, intent);
    setResult(Activity.RESULT_OK, null, null);
  }
}
