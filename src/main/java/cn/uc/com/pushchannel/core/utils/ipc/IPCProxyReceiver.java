/*
 * Broadcast entry point that turns each received Intent into an IPCMessage and forwards it through
 * ChannelProcessHolder to IPCProxyService.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import cn.uc.com.pushchannel.core.manager.ChannelManager;

import java.util.Collections;

/**
 * Ipc proxy receiver
 */
public class IPCProxyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ChannelManager.getInstance().getLogger().log("on_proxy_receiver_on_receive", Collections.<String,String>emptyMap());
        if (intent != null) {
            // The class loader lets the extra be unpacked as IPCMessage. A broadcast with no
            // packed message is wrapped instead as a RECEIVER_ACTION message that carries only the
            // Intent's action.
            intent.setExtrasClassLoader(IPCMessage.class.getClassLoader());
            Parcelable msg = intent.getParcelableExtra("buildin_key_pmessage");
            if (msg == null) {
                msg = buildActionMessage(intent);
            }
            // If the extra holds some other Parcelable type, nothing is dispatched.
            if (msg instanceof IPCMessage) {
                ChannelProcessHolder.getInstance().dispatch((IPCMessage) msg);
            }
        }
    }

    private IPCMessage buildActionMessage(Intent intent) {
        return new IPCMessage.Builder()
                .setType(IpcAction.IpcActionType.RECEIVER_ACTION)
                .putString("buildin_key_action", intent.getAction())
                .build();
    }

}
