/*
 * Bridge that only pulls messages. init starts the first pull alarm from the given PullParams, and
 * launch schedules a pull ten seconds out once the last recorded pull response is older than the
 * configured interval. prepare and the message callbacks do nothing.
 */
package com.tallarix.pull;

import android.content.Context;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.bridge.ChannelBridge;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.params.ParamsRegistry;
import cn.uc.com.pushchannel.core.params.PullParams;
import cn.uc.com.pushchannel.core.utils.ChannelSettings;

import com.tallarix.pull.core.PullService;

/**
 * 只进行拉取消息提示。
 */
public class PullChannel implements ChannelBridge {
    @Override
    public void prepare(Context context) {

    }

    @Override
    public void init(Context context, InitParams params) {
        if (params != null) {
            PullParams pullParams = params.getPullParams();
            if (pullParams != null) {
                PullService.startPullTask(context, pullParams);
            }
        }
    }

    @Override
    public void launch(Context context) {
        if (isPullIntervalElapsed(context)) {
            // 10 * 1000L is 10 seconds; true allows a duplicate alarm.
            PullService.schedulePull(context, 10 * 1000L, true);
        }
    }

    @Override
    public void onMessage(ChannelMessage message) {

    }

    @Override
    public void onMessageClicked(ChannelMessage message) {

    }

    private boolean isPullIntervalElapsed(Context context) {
        long lastTimestamp = ChannelSettings.getLong(context, "pull_rec_time");
        long duration = ParamsRegistry.getInstance().getInitParams().getPullParams().getPullIntervalMillis();

        // A stored time of zero or less means no pull response has been recorded, so nothing is
        // scheduled; e.g. a response 7200000 ms ago with a 3600000 ms interval gives true.
        return lastTimestamp > 0 && (System.currentTimeMillis() - lastTimestamp) > duration;
    }
}
