/*
 * Receives cross-process messages and acts only on alarm-type ones, reading a request code from
 * the message to pick a GCMPushHelper task: 1194121 refreshes registration, 1194128 sends the
 * upstream heartbeat and 1194393 retries uploading the registration id. The first and third
 * receive the delay stored in the message. Null messages, other types and unknown codes are
 * ignored.
 */
package cn.uc.com.pushchannel.gcm.core;

import android.content.Context;

import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.MessageReceiver;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;

public class GCMChannelMessageHandler implements MessageReceiver {

    @Override
    public void onMessage(IPCMessage message) {
    	if (message != null) {
    		int id = message.getType();
    		PushLog.verbose("gcmpush", "GCMChannelMessageHandler:handlePMessage-> id: " + id);
    		if (id == IpcAction.ACTION_ALARM) {
    			handleAlarm(ContextHolder.getApplicationContext(), message);
    		}
    	}
    }
    private void handleAlarm(Context context, IPCMessage message) {
    	// Both values are read whatever the code; the delay goes unused in the upstream case.
    	int reqCode = message.getInt("request_code_of_gcm_refresh");
        long nowInterval = message.getLong("delay_of_refresh_gcm");
        if (reqCode == 1194121) {
            GCMPushHelper.refreshRegistration(context, nowInterval);

            PushLog.verbose("gcmpush", "GCMChannelMessageHandler: handle alarm gcm refresh");
        } else if (reqCode == 1194128) {
            GCMPushHelper.sendUpstreamMessage(context);
            PushLog.verbose("gcmpush", "GCMChannelMessageHandler: handle alarm gcm upstream");
        }else if (reqCode == 1194393) {
            GCMPushHelper.sendRegistrationIdToServer(context, nowInterval);
            PushLog.verbose("gcmpush", " GCMChannelMessageHandler:handle alarm send gcm info");
        }
    }
}
