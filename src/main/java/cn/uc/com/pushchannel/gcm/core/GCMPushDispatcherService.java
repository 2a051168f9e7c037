/*
 * Runs as the GCM intent service. It supplies the configured sender ids, stores and uploads the
 * registration token, and turns messages from those senders into gcm channel messages for the core
 * bridge. On registration it reschedules the refresh (1194121) and heartbeat (1194128) alarms,
 * which GCMChannelMessageHandler later routes back to GCMPushHelper. A token change resets the
 * sent flag so that sendRegistrationIdToServer will upload the new token. Each incoming message
 * also pushes the heartbeat alarm out by a full interval.
 */
package cn.uc.com.pushchannel.gcm.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.bridge.CoreMessageBridge;
import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.params.ParamsRegistry;
import cn.uc.com.pushchannel.core.utils.ChannelSettings;
import cn.uc.com.pushchannel.core.utils.analytics.AlarmScheduler;
import cn.uc.com.pushchannel.core.utils.b.CollectionUtils;
import cn.uc.com.pushchannel.core.utils.b.PushLog;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCM 调度服务，处理注册、取消注册、消息推送等操作。
 */
public class GCMPushDispatcherService extends GCMBaseIntentService {

  /**
   * Receives every non-empty message body built in the message override below.
   */
  private CoreMessageBridge messageBridge = new CoreMessageBridge();

  @Override
  protected String[] a(Context instance) {
    return ParamsRegistry.getInstance().getInitParams().getSenderIds();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    // A null intent still logs but never reaches the base class.
    if (intent != null) {
      super.onStart(intent, startId);
    }
    PushLog.debug("gcmpush", "onStart");
  }

  @Override
  protected void b(Context context, String registrationId) {
    PushLog.debug("gcmpush", "GCMPushDispatcherService onRegistered: " + registrationId);
    AlarmScheduler.scheduleProxyWakeup(context, 1194121, GCMPushHelper.getRegisterInterval(), true);
    AlarmScheduler.scheduleProxyWakeup(context, 1194128, GCMPushHelper.getHeartbeatInterval(), false);

    long now = System.currentTimeMillis();
    // The stored encrypted token is the baseline; a null stored value differs from any non-null
    // id.
    boolean tokenChanged = !TextUtils.equals(registrationId, ChannelSettings.getEncryptedString(context, "token"));
    if (tokenChanged) {
      ChannelSettings.putEncryptedString(context, "token", registrationId);
      ChannelSettings.putString(context, "gcm_reg_time", String.valueOf(now));
      // Clearing the flag forces an upload of the new token, because sendRegistrationIdToServer
      // returns early while the flag is true.
      ChannelSettings.putBoolean(context, "gcm_is_token_sent", false);
      ChannelManager.getInstance().getLogger().log("gcm_register_success", null);
    } else {
      ChannelManager.getInstance().getLogger().log("gcm_token_no_change", null);
    }

    boolean isTokenSent = ChannelSettings.getBoolean(context, "gcm_is_token_sent");
    PushLog.verbose("gcmpush", " sendRegistrationId -> isTokenSent " + isTokenSent + " registrationId： " + registrationId);
    // This also runs when the token is unchanged, so an earlier failed upload is retried here. The
    // 5 minute base gives a 10 minute retry alarm after a failure.
    if (!TextUtils.isEmpty(registrationId) && !isTokenSent) {
      GCMPushHelper.sendRegistrationIdToServer(context, 5 * 60 * 1000);
    }
  }

  @Override
  protected void c(Context context, String registrationId) {
    PushLog.debug("gcmpush", "onUnregistered: " + registrationId);
  }

  @Override
  protected void a(Context context, Intent intent) {
    PushLog.debug("gcmpush", "onMessage: " + intent.getExtras());
    String from = intent.getStringExtra("from");

    // Rescheduling on each message delays the next heartbeat by a full interval, which is one hour
    // by default.
    AlarmScheduler.scheduleProxyWakeup(context, 1194128, GCMPushHelper.getHeartbeatInterval(), true);
    ChannelManager.getInstance().getLogger().log("gcm_on_messge", null);

    // Messages from google.com/iid carry commands rather than payloads, and only RST_FULL triggers
    // a new registration.
    if ("google.com/iid".equals(from)) {
      //refresh key
      String command = intent.getStringExtra("CMD");
      if ("RST_FULL".equals(command)) {
        PushLog.warn("gcmpush", "you should refresh token!");
        GCMPushHelper.register(context);
      }
    } else if (CollectionUtils.contains(ParamsRegistry.getInstance().getInitParams().getSenderIds(), from)) {

      // The body sits under an extra key taken from the GCM params, not under a fixed name.
      String message = intent.getStringExtra(ParamsRegistry.getInstance().getInitParams().getGcmParams().getExtraBodyKey());
      PushLog.verbose("gcmpush", " onMessage message body: " + message);
      if (!TextUtils.isEmpty(message)) {
          PushLog.verbose("gcmpush", "receive message from gcm: " + message);
    	  ChannelMessage push = ChannelMessage.newBuilder("gcm").withBody(message).build();
          messageBridge.onMessage(push);
      }
    }
  }

  @Override
  protected void a(Context context, int total) {
    PushLog.debug("gcmpush", "onDeletedMessages: " + total);
  }

  @Override
  protected void a(String msg, String errorId) {
    PushLog.debug("gcmpush", "onSendError: " + errorId + ", msgId: " + msg);
  }

  @Override
  protected void a(String message) {
    PushLog.debug("gcmpush", "onMessageSent, msgId: " + message);
  }

  @Override
  protected void a(Context context, String errorId) {
	PushLog.warn("gcmpush", "onError: " + errorId);
	ChannelManager.getInstance().getLogger().log("gcm_register_failed", errorId);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    PushLog.debug("gcmpush", "onDestroy");
  }
}
