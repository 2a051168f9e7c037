/*
 * Routes channel callbacks back to the app. Messages go to the ChannelManager's registered
 * handler, and log calls go to its logger, which falls back to Logcat when none is set.
 */
package cn.uc.com.pushchannel.core.bridge;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;
import cn.uc.com.pushchannel.core.contract.ExtraCallback;
import cn.uc.com.pushchannel.core.contract.Logger;
import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.utils.b.PushLog;

public class CoreMessageBridge implements ExtraCallback, ChannelMessageHandler, Logger {

    /**
     * Passes a push message on to the registered message handler.
     *
     * @param message push channelMessage
     */
    @Override
    public void onMessage(ChannelMessage message) {
        if (message == null) {
            PushLog.warn("tagchannel", "");
        } else {
            // Requires a handler set through ChannelBootstrap.Builder.withMessageListener; the
            // manager returns null otherwise.
            ChannelManager.getInstance().getMessageHandler().onMessage(message);
        }
    }

    @Override
    public void log(String action, Object args) {
        ChannelManager.getInstance().getLogger().log(action, args);
    }
}
