/*
 * GCM channel plugged into the push core through ChannelBridge. prepare registers
 * GCMChannelMessageHandler for the GCM register and heartbeat message types, and init checks
 * registration state and schedules wake-up alarms. launch requests registration and forces a
 * refresh at most about once an hour. Incoming and clicked messages are ignored here.
 */
package cn.uc.com.pushchannel.gcm;

import android.content.Context;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.bridge.ChannelBridge;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.utils.ChannelSettings;
import cn.uc.com.pushchannel.core.utils.analytics.AlarmScheduler;
import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;
import cn.uc.com.pushchannel.core.utils.ipc.ReceiverRegistry;
import cn.uc.com.pushchannel.gcm.core.GCMChannelMessageHandler;
import cn.uc.com.pushchannel.gcm.core.GCMPushHelper;

/**
 * GCM push channel
 */
public class GCMPushChannel implements ChannelBridge {

    @Override
    public void prepare(Context context) {
        PushLog.info("gcmpush", "GCMPushChannel:preInit");
        ReceiverRegistry.getInstance().registerReceiver(GCMChannelMessageHandler.class.getCanonicalName(),
                new int[]{IpcAction.IpcActionType.GCM_REGISTER, IpcAction.IpcActionType.GCM_HEARTBEAT});
    }

    @Override
    public void init(Context context, InitParams param) {
        PushLog.info("gcmpush", "GCMPushChannel execInit");
        checkRegistration(context);
    }

    @Override
    public void launch(Context context) {
        // This must be computed before the timestamp below is rewritten, and launch writes that
        // timestamp only after a forced refresh.
        boolean forceRefresh = shouldForceRefresh();
        PushLog.info("gcmpush", "GCMPushChannel:refresh, forceRefresh:" + forceRefresh);
        GCMPushHelper.requestRegister(context, forceRefresh);
        if (forceRefresh) {
            ChannelSettings.putLong(context, "setting_channel_refresh_timestamp_gcm", System.currentTimeMillis());
        }
    }

    @Override
    public void onMessage(ChannelMessage msg) {
        //ignored
    }

    @Override
    public void onMessageClicked(ChannelMessage msg) {
        //ignored
    }

    private static boolean shouldForceRefresh() {
        long last = ChannelSettings.getLong(ContextHolder.getApplicationContext(), "setting_channel_refresh_timestamp_gcm");
        // A zero or missing timestamp never forces a refresh. A last refresh 2 h ago gives
        // 7,200,000 > 3,600,000 ms, so the result is true, while one 30 min ago gives false.
        return last > 0 && System.currentTimeMillis() - last > 3600000L;
    }

    private void checkRegistration(Context context) {
        // Without GCM support, no alarms are scheduled at all.
        if (!GCMPushHelper.isGcmSupported(context)) {
            PushLog.verbose("gcmpush", "checkRegistrationState unSupportGCM");
        } else {
            if (!GCMPushHelper.isRegistered(context)) {
                // When not yet registered, the next wake-up comes after 5 * 60 * 1000 = 300,000 ms
                // and registration starts now. Once registered, the wake-up uses the helper's
                // register interval instead.
                AlarmScheduler.scheduleProxyWakeup(context, 1194121, 5 * 60 * 1000, true);
                GCMPushHelper.register(context);
                PushLog.verbose("gcmpush", "checkRegistrationState registerGCM");
            } else {
                AlarmScheduler.scheduleProxyWakeup(context, 1194121, GCMPushHelper.getRegisterInterval(), false);
                PushLog.verbose("gcmpush", "checkRegistrationState registered");
            }
            //设置下一次心跳检查
            AlarmScheduler.scheduleProxyWakeup(context, 1194128, GCMPushHelper.getHeartbeatInterval(), false);
        }
    }

}
