/*
 * Sets up the push-channel library. The Builder's constructor loads shared utilities and has
 * PushChannelProxy prepare the channels, and each with-method then stores a callback in the
 * ChannelManager singleton. initialize reads InitParams from the stored ParamsProvider and hands
 * them to PushChannelProxy.init, so a provider must be registered through the Builder before
 * initialize is called. The static ipcForwarder turns channel message events into IPC messages
 * sent through ChannelProcessHolder.
 */
package cn.uc.com.pushchannel.api;

import android.content.Context;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.ChannelMessageListener;
import cn.uc.com.pushchannel.core.bridge.PushChannelProxy;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;
import cn.uc.com.pushchannel.core.contract.ExtraCallback;
import cn.uc.com.pushchannel.core.contract.Logger;
import cn.uc.com.pushchannel.core.contract.ParamsProvider;
import cn.uc.com.pushchannel.core.exception.ChannelStateException;
import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.transform.StringTransformer;
import cn.uc.com.pushchannel.core.transform.TransformerMarker;
import cn.uc.com.pushchannel.core.utils.b.ProcessUtils;
import cn.uc.com.pushchannel.core.utils.ipc.ChannelProcessHolder;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;

public class ChannelBootstrap {

    private static ChannelPlaceholder placeholder = new ChannelPlaceholder() {
    };
    private static ChannelTag emptyCallback = new ChannelTag() {
    };
    /**
     * Both callbacks wrap the message as a Parcelable under the key "channel_msg" and differ only
     * in the IPC action type, so a delivery and a click are told apart by type alone.
     */
    private static ChannelMessageListener ipcForwarder = new ChannelMessageListener() {

        @Override
        public void onMessage(ChannelMessage channelMessage) {
            IPCMessage ipcMessage = new IPCMessage.Builder().setType(IpcAction.IpcActionType.ON_MESSAGE).putParcelable("channel_msg", channelMessage).build();
            ChannelProcessHolder.getInstance().dispatch(ipcMessage);
        }

        @Override
        public void onMessageClicked(ChannelMessage channelMessage) {
            IPCMessage ipcMessage = new IPCMessage.Builder().setType(IpcAction.IpcActionType.ON_MESSAGE_CLICKED).putParcelable("channel_msg", channelMessage).build();
            ChannelProcessHolder.getInstance().dispatch(ipcMessage);
        }
    };

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        /**
         * True when the process type is anything but 2. In that case the four handler setters and
         * start do nothing, while the params provider and both transformers are still stored in
         * every process.
         */
        private boolean skipped = false;

        private Builder(Context context) {
            // Both setup calls use the application context and run in every process, before
            // skipped is computed. PushChannelProxy.prepare checks the process type itself and can
            // throw ChannelNotFoundException when no channel class loads.
            cn.uc.com.pushchannel.core.utils.ChannelBootstrap.init(context.getApplicationContext());
            PushChannelProxy.getInstance().prepare(context.getApplicationContext());
            skipped = ProcessUtils.getProcessType() != 2;
        }

        public Builder withMessageListener(ChannelMessageHandler val) {
            if (!skipped) {
                ChannelManager.getInstance().setMessageHandler(val);
            }
            return this;
        }

        public Builder withLogger(Logger val) {
            if (!skipped) {
                ChannelManager.getInstance().setLogger(val);
            }
            return this;
        }

        public Builder withActionHandler(ActionHandler val) {
            if (!skipped) {
                ChannelManager.getInstance().setActionHandler(val);
            }
            return this;
        }

        public Builder withExtraCallback(ExtraCallback val) {
            if (!skipped) {
                ChannelManager.getInstance().setExtraCallback(val);
            }
            return this;
        }

        public Builder withParamsProvider(ParamsProvider val) {
            // Stored regardless of skipped, because initialize reads it in any process; it must be
            // set before initialize is called.
            ChannelManager.getInstance().setParamsProvider(val);
            return this;
        }

        public Builder withStringTransformer(StringTransformer val) {
            ChannelManager.getInstance().setStringTransformer(val);
            return this;
        }

        public Builder withEmptyTransformer(TransformerMarker val) {
            ChannelManager.getInstance().setEmptyTransformer(val);
            return this;
        }

        public void start() {
            // Resets the manager only in the process where skipped is false.
            if (!skipped) {
                ChannelManager.getInstance().reset();
            }
        }


    }

    public static void initialize(Context context) {
        // getParamsProvider returns whatever withParamsProvider stored; if nothing was stored, the
        // call on the next line throws NullPointerException.
        ParamsProvider paramsProvider = ChannelManager.getInstance().getParamsProvider();
        InitParams params = paramsProvider.getInitParams();
        // A provider that returns null InitParams stops setup here, before any channel is
        // initialized.
        if (params == null) {
            throw new ChannelStateException("Failed to create InitParams, please check " +
                    "IChannelParamsFactory implement");
        }
        // PushChannelProxy.init then enforces the process type and passes the params on to the
        // matching channels.
        PushChannelProxy.getInstance().init(context, params);
    }
}
