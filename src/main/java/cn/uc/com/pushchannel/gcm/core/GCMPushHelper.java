/*
 * Holds the static GCM operations: checking that the Play Store and Google Services Framework are
 * present, registering, refreshing, sending upstream heartbeats and uploading the token through
 * the core action handler. The token, its registration time, the sent flag and the upstream id
 * counter live in ChannelSettings, shared with GCMPushDispatcherService. Refresh and heartbeat
 * reschedule their own alarms every time they run. Token upload schedules its 1194393 retry only
 * on failure or when there is no network. GCMChannelMessageHandler routes these alarms back here.
 */
package cn.uc.com.pushchannel.gcm.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.params.ParamsRegistry;
import cn.uc.com.pushchannel.core.utils.ChannelSettings;
import cn.uc.com.pushchannel.core.utils.analytics.AlarmScheduler;
import cn.uc.com.pushchannel.core.utils.b.CollectionUtils;
import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.common.NetworkUtils;
import cn.uc.com.pushchannel.core.utils.b.NumberParser;
import cn.uc.com.pushchannel.core.utils.b.PackageUtils;
import cn.uc.com.pushchannel.core.utils.b.PushLog;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

public class GCMPushHelper {

  private static boolean checked;
  private static boolean available;

  /**
   * 检查GCM是否可用。
   */
  public static boolean isGcmSupported(final Context context) {
    // The first full check is cached in the static fields for the life of the process, and later
    // calls reuse it. An unavailable result is logged on every call, not just the first. A null
    // context on the first call caches false.
    if (checked) {
      if (!available) {
        ChannelManager.getInstance().getLogger().log("gcm_gsf_unavailable", null);
      }
      return available;
    }

    available = checkGsfInstalled(context);
    checked = true;
    if (!available) {
      ChannelManager.getInstance().getLogger().log("gcm_gsf_unavailable", null);
    }
    return available;
  }

  /**
   * 返回是否已经注册。
   */
  public static boolean isRegistered(final Context context) {
    boolean enabled = false;
    try {
      // Any exception from the registrar is swallowed and reported as not registered.
      enabled = GCMRegistrar.d(context);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return enabled;
  }

  /**
   * 发送心跳。
   */
  private static void sendUpstream(final Context context, final String senderId, final String msgId,
                                   final long timeToLive, final Bundle messageBundle) {
    PushLog.verbose("gcmpush", "sendUpstream to " + senderId + ", msg id: " + msgId + ", time to live: " + timeToLive
      + ", msg: " + messageBundle);
    Intent intent = new Intent("com.google.android.gcm.intent.SEND");
    intent.putExtras(messageBundle);
    Intent appTarget = new Intent();
    appTarget.setPackage(context.getPackageName());
    // FLAG_IMMUTABLE exists from API 23 (M); older releases get no flags.
    int pendingFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    PendingIntent appIntent = PendingIntent.getBroadcast(context, 0, appTarget, pendingFlags);
    intent.putExtra("app", appIntent);
    // The destination is the sender id followed by @gcm.googleapis.com. The time to live travels
    // as a string, so the -1 from sendUpstreamMessage becomes "-1".
    intent.putExtra("google.to", senderId + "@gcm.googleapis.com");
    intent.putExtra("google.message_id", msgId);
    intent.putExtra("google.ttl", Long.toString(timeToLive));

    try {
      // A failed broadcast is only printed; the caller has already scheduled the next heartbeat
      // alarm.
      context.sendOrderedBroadcast(intent, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 检测Google服务套件是否可用。
   */
  private static boolean checkGsfInstalled(final Context context) {
    boolean available = false;
    if (context == null) {
      return available;
    }

    // Checks run in order and stop at the first miss: the Play Store package, then the framework
    // package, then whether the framework is enabled.
    available = PackageUtils.isInstalled("com.android.vending");
    if (!available) {
      PushLog.warn("gcmpush", "Google Play Store is missing.");
      return available;
    }

    available = PackageUtils.isInstalled("com.google.android.gsf");
    if (!available) {
      PushLog.warn("gcmpush", "Google Service Framework is missing.");
      return available;
    }

    ApplicationInfo appInfo = null;
    try {
      appInfo = context.getPackageManager().getApplicationInfo("com.google.android.gsf", 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A lookup failure leaves appInfo null, which counts as unavailable, just like a disabled
    // package.
    if (appInfo != null && appInfo.enabled) {
      return true;
    }
    return false;
  }

  /**
   * 启动注册。
   */
  public static void register(final Context context) {
    PushLog.verbose("gcmpush", "start registering gcm, is support gcm: " + isGcmSupported(context));
    if (isGcmSupported(context)) {
      try {
        GCMRegistrar.register(context, ParamsRegistry.getInstance().getInitParams().getSenderIds());
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Both events are logged even when register threw, because the exception is caught above.
      ChannelManager.getInstance().getLogger().log("on_register", null);
      ChannelManager.getInstance().getLogger().log("gcm_start_register", null);
    } else {
      ChannelManager.getInstance().getLogger().log("on_no_register", null);
    }
  }

  /**
   * Without forceRefresh and with network, this registers when no token is stored, uploads when a
   * token exists but is unsent, and does nothing when both steps are done. With forceRefresh it
   * refreshes with delay 0, which arms the next refresh alarm 10 minutes out when GCM is
   * supported.
   */
  public static void requestRegister(Context context, boolean forceRefresh) {
      if (!forceRefresh) {
          boolean isNetAvailable = NetworkUtils.isNetworkAvailable();
          if (isNetAvailable) {
              boolean isTokenSent = ChannelSettings.getBoolean(context, "gcm_is_token_sent");
              boolean isTokenExist = !TextUtils.isEmpty(ChannelSettings.getEncryptedString(context, "token"));
              if (!isTokenExist) {
                  Context ctx = ContextHolder.getApplicationContext();
                  GCMPushHelper.register(ctx);
                  PushLog.verbose("gcmpush", " handleRegister");
              } else if (!isTokenSent) {
                  GCMPushHelper.sendRegistrationIdToServer(context, 5 * 60 * 1000);
              }
          } else {
              ChannelManager.getInstance().getLogger().log("gcm_network_unavailable", null);
          }
      } else {
          GCMPushHelper.refreshRegistration(context, 0);
      }
  }

  /**
   * 启动重新注册。
   *
   */
  public static void refreshRegistration(final Context context, final long nowIntervalMills) {
    PushLog.verbose("gcmpush", "start refresh gcm, is already registered: " + isRegistered(context));
    if (isGcmSupported(context)) {
      // The next refresh waits twice the given delay clamped to the range 5 minutes to 3 days. For
      // example, 0 gives 10 minutes, 2 days gives 4 days, and anything above 3 days gives 6 days.
      // The alarm is armed before the network check, so it is set even when registering is
      // skipped.
      AlarmScheduler.scheduleProxyWakeup(context, 1194121,
          2 * Math.min(3 * 24 * 3600 * 1000, Math.max(nowIntervalMills, 5 * 60 * 1000)), true);
      if (NetworkUtils.isNetworkAvailable()) {
        GCMPushHelper.register(context);
      } else {
        ChannelManager.getInstance().getLogger().log("gcm_network_unavailable", null);
      }
    } else {
      // Without GCM support, the refresh retries at the fixed register interval, which is 24 hours
      // by default.
      AlarmScheduler.scheduleProxyWakeup(context, 1194121, getRegisterInterval(), true);
    }
  }

  public static void sendUpstreamMessage(Context context) {
    PushLog.verbose("gcmpush", "start send upstream, enabled: " + true);
    // The next heartbeat is scheduled before sending, so a failed broadcast does not stop the
    // cycle.
    AlarmScheduler.scheduleProxyWakeup(context, 1194128, getHeartbeatInterval(), true);
    Bundle bundle = new Bundle();
    bundle.putString("channelSdk", "i");
    String msgId = Integer.toString(nextUpstreamId(context));
    String senderId = ParamsRegistry.getInstance().getInitParams().getGcmParams().getControllerGroupSenderId();
    GCMPushHelper.sendUpstream(context, senderId, msgId, -1, bundle);
  }

  private static int nextUpstreamId(Context context) {
      // The id is a persisted counter: a stored "41" yields 42, which is saved before it is
      // returned so the next call gets 43.
      int nextId = NumberParser.parseInt(ChannelSettings.getString(context, "up_id")) + 1;
      ChannelSettings.putString(context, "up_id", String.valueOf(nextId));
      return nextId;
  }

  public static void sendRegistrationIdToServer(final Context context, final long retryTime) {
  	final boolean isTokenSent = ChannelSettings.getBoolean(context, "gcm_is_token_sent");
  	// When the token was already sent or none is stored, this returns without scheduling any
  	// alarm, which ends the 1194393 retry chain.
  	if (isTokenSent) {
  		PushLog.verbose("gcmpush", "has send registration id to uc server!");
  		return;
  	}
  	final String registrationId = ChannelSettings.getEncryptedString(context, "token");
    if (TextUtils.isEmpty(registrationId)) {
      return;
    }
    // The retry base is clamped to the range 5 minutes to 6 hours, and the retry alarm fires after
    // twice that. For example, 8 hours is clamped to 6 hours, giving a 12 hour alarm.
    final long nextRetryTime = Math.min(6 * 3600 * 1000, Math.max(retryTime, 5 * 60 * 1000));
    if (NetworkUtils.isNetworkAvailable()) {
        Map<String, String> param = CollectionUtils.mapOf("registrationId", registrationId, "registeredTime",
            String.valueOf(NumberParser.parseLong(ChannelSettings.getString(context, "gcm_reg_time"))));

        ChannelManager.getInstance().getLogger().log("gcm_start_upload_token", null);

    	ChannelManager.getInstance().getActionHandler().invoke(
    			"gcm", "action_send_registration", param, new ActionHandler.ActionCallback() {
    				@Override
    				public void onSuccess(Object result) {
    					// Setting the flag is what makes later calls from registration,
    					// requestRegister and alarms return early.
    					ChannelSettings.putBoolean(context, "gcm_is_token_sent", true);
    					
    					ChannelManager.getInstance().getLogger().log("gcm_token_upload_success", null);
                      	PushLog.verbose("gcmpush", " sendRegistrationId -> ok ");
    				}

    				@Override
    				public void onFailure(Object result) {
    					// On failure a retry is scheduled through the 1194393 alarm, which
    					// GCMChannelMessageHandler routes back to this method.
    					AlarmScheduler.scheduleProxyWakeup(context, 1194393, 2 * nextRetryTime, true);

    					ChannelManager.getInstance().getLogger().log("gcm_token_upload_failed", null);
                        PushLog.verbose("gcmpush", " sendRegistrationId -> fail ");
    				}

    			});
    } else {
      ChannelManager.getInstance().getLogger().log("gcm_network_unavailable", null);
      // This branch doubles the clamped delay, as on failure.
      AlarmScheduler.scheduleProxyWakeup(context, 1194393, 2 * nextRetryTime, true);
    }
  }


  /**
   * 返回发送心跳的间隔。
   */
  public static long getHeartbeatInterval() {
	  long interval = ParamsRegistry.getInstance().getInitParams().getGcmParams().getSendUpStreamInterval();
	  // A non-positive configured interval falls back to 3,600,000 ms, one hour.
	  return interval <= 0 ? 60 * 60 * 1000 : interval;
  }

  /**
   * 返回注册的时间间隔，默认为24小时为周期性重新
   */
  public static long getRegisterInterval() {
	 long interval = ParamsRegistry.getInstance().getInitParams().getGcmParams().getRefreshInterval();
	 // A non-positive configured interval falls back to 86,400,000 ms, 24 hours.
	 return interval <= 0 ? 24 * 3600 * 1000 : interval;
  }
}
