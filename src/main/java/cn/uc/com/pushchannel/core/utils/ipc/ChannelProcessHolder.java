/*
 * Process-wide singleton that stores a Context and forwards IPC messages to IPCProxyService.
 * initialize must run first, because it stores the context that dispatch passes on. The nested
 * holder class creates the instance only when getInstance first loads it.
 */
package cn.uc.com.pushchannel.core.utils.ipc;

import android.content.Context;

import cn.uc.com.pushchannel.core.utils.b.PushLog;

/**
 * Process client
 */
public class ChannelProcessHolder {

    private Context context;

    private static class SingletonHolder {
        private static ChannelProcessHolder INSTANCE = new ChannelProcessHolder();
    }

    public static ChannelProcessHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ChannelProcessHolder() {

    }
    /**
     * 初始化PushClient, 不等待返回消息
     */
    public void initialize(Context context){
        // Until this is set, dispatch passes a null context, and IPCProxyService.start then sends
        // nothing.
        this.context = context;
        IPCMessage message = new IPCMessage.Builder().setType(IpcAction.IpcActionType.START_PROCESS).build();
        dispatch(message);
        PushLog.verbose("tagipc", " PushClient initialize, start process");
    }

    public void dispatch(IPCMessage message) {
        IPCProxyService.start(context, message);
    }

}
