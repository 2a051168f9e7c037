/*
 * Service driving periodic pulls. An alarm registered through AlarmScheduler with code 0x124000
 * starts it; when the intent carries an IPCMessage with that code it logs and invokes the "pull"
 * action with itself as callback, then schedules the next cycle. onSuccess reschedules, records
 * the receive time and forwards a String response as a ChannelMessage, while onFailure reschedules
 * after the retry delay. Intervals come from the ParamsRegistry init params, which must already
 * hold PullParams.
 */
package com.tallarix.pull.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.params.ParamsRegistry;
import cn.uc.com.pushchannel.core.params.PullParams;
import cn.uc.com.pushchannel.core.utils.ChannelSettings;
import cn.uc.com.pushchannel.core.utils.analytics.AlarmScheduler;
import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;

public class PullService extends Service implements ActionHandler.ActionCallback {

    private static final String logTag = PullService.class.getSimpleName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 判断是否需要处理消息请求
        if (intent != null && intent.getAction() != null) {
            PushLog.debug(logTag, "onHandleIntent action: " + intent.getAction());

            // The class loader must be set before reading the extra so the IPCMessage can be
            // unmarshalled.
            intent.setExtrasClassLoader(IPCMessage.class.getClassLoader());

            Parcelable parcelableExtra = intent.getParcelableExtra("buildin_key_pmessage");
            // Only a request carrying the alarm's own code triggers a pull; other intents just
            // reschedule.
            if (parcelableExtra instanceof IPCMessage &&
                    ((IPCMessage) parcelableExtra).getInt("request_code_of_gcm_refresh") == 0x124000) {
                ChannelManager.getInstance().getLogger().log("pull_request", null);
                ChannelManager.getInstance().getActionHandler().invoke("pull", "action_pull_message_request", null, this);
            }

            // 进入下一个拉取周期
            long interval = ParamsRegistry.getInstance().getInitParams().getPullParams().getPullIntervalMillis();
            // Rescheduled for every intent with an action, whether or not a pull ran, so the cycle
            // keeps going.
            schedulePull(getApplicationContext(), interval, true);
        }

        // START_STICKY lets the system restart the service; such restarts can deliver a null
        // intent, which the guard above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSuccess(Object response) {
        PushLog.debug(logTag, "onSuccess response: " + response);

        // 重新调度定时拉取
        long interval = ParamsRegistry.getInstance().getInitParams().getPullParams().getPullIntervalMillis();
        // Here duplicates are not allowed, unlike the scheduling in onStartCommand.
        schedulePull(ContextHolder.getApplicationContext(), interval, false);

        // Only a String response counts as success, and only then is pull_rec_time updated, which
        // PullChannel compares against the interval.
        if (response != null && response instanceof String) {
            ChannelSettings.putLong(ContextHolder.getApplicationContext(), "pull_rec_time",
                    System.currentTimeMillis());

            ChannelMessage message = ChannelMessage.newBuilder("pull")
                    .withBody((String) response).build();
            ChannelManager.getInstance().getMessageHandler().onMessage(message);

            // 拉取消息成功来源于服务器端的响应
            ChannelManager.getInstance().getLogger().log("pull_response_success", null);
        } else {
            // 拉取消息失败来源于服务器端的响应
            ChannelManager.getInstance().getLogger().log("pull_response_failed", null);
        }
    }

    @Override
    public void onFailure(Object response) {
        PushLog.debug(logTag, "onFailure response: " + response);

        ChannelManager.getInstance().getLogger().log("pull_response_failed", null);

        // 失败时按重试间隔重新调度拉取
        long interval = ParamsRegistry.getInstance().getInitParams().getPullParams().getRetryDelayMillis();
        // Uses the retry delay rather than the regular pull interval.
        schedulePull(ContextHolder.getApplicationContext(), interval, true);
    }

    /*
     * Utils
     */

    public static void startPullTask(Context context, PullParams params) {
        PushLog.debug(logTag, "initPullTask");
        // The first delay comes from the passed params, not the registry.
        schedulePull(context, params.getFirstPullMillis(), true);
    }

    public static void schedulePull(Context context, long interval, boolean allowDuplicate) {
        // Every pull alarm uses code 0x124000, the same value onStartCommand checks in the
        // IPCMessage.
        AlarmScheduler.scheduleWakeup(context, PullService.class, 0x124000,
                interval, allowDuplicate, null);
    }
}
