package cn.uc.com.pushchannel.core.utils.ipc;

/**
 * Ipc message receiver
 */
public interface MessageReceiver {

    /**
     * Called on the dispatcher's background thread, not the main thread.
     */
    public void onMessage(IPCMessage message);

}
