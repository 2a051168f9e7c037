/*
 * Process-wide singleton holding the callbacks and settings that ChannelBootstrap.Builder
 * registers and that the bridges read back. Logger and StringTransformer are created lazily with
 * pass-through defaults when read unset, while the other getters return null until set.
 * validateChannelType lets PushChannelProxy.init reject a channel type whose required callback is
 * missing. All fields are plain references with no synchronization.
 */
package cn.uc.com.pushchannel.core.manager;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.com.pushchannel.core.bridge.PushChannelProxy;
import cn.uc.com.pushchannel.core.contract.ActionHandler;
import cn.uc.com.pushchannel.core.contract.ChannelMessageHandler;
import cn.uc.com.pushchannel.core.contract.ExtraCallback;
import cn.uc.com.pushchannel.core.contract.Logger;
import cn.uc.com.pushchannel.core.contract.ParamsProvider;
import cn.uc.com.pushchannel.core.exception.InvalidParamsException;
import cn.uc.com.pushchannel.core.transform.StringTransformer;
import cn.uc.com.pushchannel.core.transform.TransformerMarker;
import cn.uc.com.pushchannel.core.utils.b.ProcessUtils;

import java.util.Locale;

public class ChannelManager {

    private static ChannelManager instance = new ChannelManager();

    public static ChannelManager getInstance() {
        return instance;
    }

    private ChannelManager() {
    }

    /**
     * Null until withMessageListener runs in a process where the builder is not skipped;
     * CoreMessageBridge.onMessage calls it without a null check.
     */
    private ChannelMessageHandler messageHandler;
    private TransformerMarker emptyTransformer;
    private Logger logger;
    private ActionHandler actionHandler;
    private ExtraCallback extraCallback;
    private StringTransformer stringTransformer;
    private ParamsProvider paramsProvider;

    public ChannelMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(ChannelMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public Logger getLogger() {
        // Falls back to LogcatLogger on first read, so log calls work without a registered logger.
        // A later setLogger replaces it, and setLogger(null) brings the default back on the next
        // read.
        if (logger == null) {
            logger = new LogcatLogger();
        }
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public ActionHandler getActionHandler() {
        return actionHandler;
    }

    public void setActionHandler(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public void setExtraCallback(ExtraCallback extraCallback) {
        this.extraCallback = extraCallback;
    }

    public void setEmptyTransformer(TransformerMarker emptyTransformer) {
        this.emptyTransformer = emptyTransformer;
    }

    public StringTransformer getStringTransformer() {
        // Defaults to IdentityStringTransformer, which returns strings unchanged in both
        // directions.
        if (stringTransformer == null) {
            stringTransformer = new IdentityStringTransformer();
        }

        return stringTransformer;
    }

    public void setStringTransformer(StringTransformer stringTransformer) {
        this.stringTransformer = stringTransformer;
    }

    public ParamsProvider getParamsProvider() {
        return paramsProvider;
    }

    public void setParamsProvider(ParamsProvider paramsProvider) {
        this.paramsProvider = paramsProvider;

    }

    public void reset() {
    }

    public void validateChannelType(PushChannelProxy.ChannelType channelType) {
        // Checks run only in the channel process; in any other process every type passes.
        if (ProcessUtils.getProcessType() == ProcessUtils.PROCESS_TYPE_CHANNEL) {
            String errorMsg = "";
            // GCM and PULL both need an action handler, while AGOO needs nothing. For example,
            // with no action handler set, validating GCM in the channel process throws
            // InvalidParamsException with errorMsg mChannelActionDelegate:null.
            if (channelType.equals(PushChannelProxy.ChannelType.GCM)) {
                if (actionHandler == null) {
                    errorMsg = "mChannelActionDelegate:null";
                }
            } else if (channelType.equals(PushChannelProxy.ChannelType.PULL)) {
                if (actionHandler == null) {
                    errorMsg = "mChannelActionDelegate:null";
                }
            }

            if (!TextUtils.isEmpty(errorMsg)) {
                throw new InvalidParamsException("Please check custom parameters, errorMsg:" + errorMsg);
            }
        }
    }

    private static class IdentityStringTransformer implements StringTransformer {

        @Override
        public String toWire(String data) {
            return data;
        }

        @Override
        public String fromWire(String data) {
            return data;
        }

    }

    private static class LogcatLogger implements Logger {

        @Override
        public void log(String action, Object args) {
            // Logs at info level under the tag tagchannel; action "init" with args 5 gives
            // "action:init, args:5".
            Log.i("tagchannel", String.format(Locale.getDefault(), "action:%s, args:%s", action,
                    args));
        }
    }
}
