/*
 * Routes channel-level IPC commands to the PushChannelProxy singleton. INIT messages and
 * boot-completed broadcasts call init with the application context and the InitParams cached by
 * ParamsRegistry. REFRESH messages and power, shutdown or connectivity broadcasts call launch.
 * DELETE and CLICK unpack a ChannelMessage from the "channel_msg" parcelable and forward it to the
 * proxy. Other types and other broadcast actions produce only log lines.
 */
package cn.uc.com.pushchannel.core.handler;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.bridge.PushChannelProxy;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.params.ParamsRegistry;
import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;
import cn.uc.com.pushchannel.core.utils.ipc.MessageReceiver;

/**
 * Method:调用通道的方法
 * INIT
 * REFRESH
 * DELETE
 * CLICK
 * SYSTEM_BROADCAST
 */

public class CommonChannelHandler implements MessageReceiver {

    private Context context = ContextHolder.getApplicationContext();

    @Override
    public void onMessage(IPCMessage message) {
        if (message == null) {
            PushLog.verbose("tagchannel", " CommonChannelHandler handlePMessage, msg is null!");
            return;
        }
        int type = message.getType();
        PushLog.verbose("tagchannel", " CommonChannelHandler handlePMessage, id:" + type);
        // Each branch is an exact match on the type; a message matching none of the five types
        // does nothing beyond the log line above.
        if (type == IpcAction.IpcActionType.INIT) {
            handleInit(message);
        } else if (type == IpcAction.IpcActionType.REFRESH) {
            handleRefresh();
        } else if (type == IpcAction.IpcActionType.DELETE) {
            handleDelete(message);
        } else if (type == IpcAction.IpcActionType.CLICK) {
            handleClick(message);
        } else if (type == IpcAction.IpcActionType.SYSTEM_BROADCAST) {
            handleSystemBroadcast(message);
        }
    }

    /**
     * 主动调用初始化接口
     */
    private void handleInit(IPCMessage msg) {
        PushLog.verbose("tagchannel", "handleMessageInit: start");
        // ParamsRegistry keeps the InitParams after the first non-null fetch, so repeated INIT
        // messages reuse the same object; msg itself is not read.
        InitParams params = ParamsRegistry.getInitParams();
        PushChannelProxy.getInstance().init(ContextHolder.getApplicationContext(), params);
        PushLog.verbose("tagchannel", "handleMessageInit: end");
    }

    /**
     * 主动调用刷新接口
     */
    private void handleRefresh() {
        PushLog.verbose("tagchannel", "handleMessageRefresh: start");
        // Takes the application context from ContextHolder on each call rather than from the
        // context field.
        Context context = ContextHolder.getApplicationContext();
        PushChannelProxy.getInstance().launch(context);
        PushLog.verbose("tagchannel", "handleMessageRefresh: end");
    }

    /**
     * 主动调用DELETE成功消息到达通知接口
     */
    private void handleDelete(IPCMessage msg) {
        PushLog.verbose("tagchannel", "handleMessageDelete: start");
        // Delete events are forwarded to the proxy's onMessage, while clicks go to
        // onMessageClicked.
        ChannelMessage message = (ChannelMessage) msg.getParcelable("channel_msg", IPCMessage.class);
        PushChannelProxy.getInstance().onMessage(message);
        PushLog.verbose("tagchannel", "handleMessageDelete: end");
    }

    /**
     * 主动调用CLICK成功消息点击通知接口
     */
    private void handleClick(IPCMessage msg) {
        PushLog.verbose("tagchannel", "handleMessageClick: start");
        ChannelMessage message = (ChannelMessage) msg.getParcelable("channel_msg", ChannelMessage.class);
        PushChannelProxy.getInstance().onMessageClicked(message);
        PushLog.verbose("tagchannel", "handleMessageClick: end");
    }

    /**
     * 系统广播处理，主要处理BOOT_COMPLETED、电池状态变化等
     */
    private void handleSystemBroadcast(IPCMessage msg) {
        // Only the action stored under "buildin_key_action" is used. A null or unknown action
        // matches no branch, because each comparison calls equals on the constant.
        String action = msg.getString("buildin_key_action");
        PushLog.verbose("tagchannel", "handleSystemBroadcast start, action:" + action);
        // Boot completion reruns the same init path as an INIT message. Power, shutdown and
        // connectivity changes reuse handleRefresh, so that path also logs its own start and end
        // lines.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            InitParams params = ParamsRegistry.getInitParams();
            PushChannelProxy.getInstance().init(ContextHolder.getApplicationContext(), params);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)
                || Intent.ACTION_POWER_DISCONNECTED.equals(action)
                || Intent.ACTION_SHUTDOWN.equals(action)
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            handleRefresh();
        }
        PushLog.verbose("tagchannel", "handleSystemBroadcast, end");
    }
}
