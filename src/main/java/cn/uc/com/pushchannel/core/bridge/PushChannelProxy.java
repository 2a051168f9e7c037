/*
 * Passes each lifecycle and message call on to every push channel whose implementation class can
 * be loaded. Channels are found by reflection from the ChannelType enum and cached. prepare runs
 * only in the channel process, init checks the process type and picks channels by a bitmask, and
 * the other calls reach all loaded channels. Each entry point throws when no channel class loads
 * at all. When init runs in process type 1 and a channel's flags include 2, it sends one
 * INIT_CHANNEL IPC message instead of initializing that channel locally.
 */
package cn.uc.com.pushchannel.core.bridge;

import android.content.Context;
import android.util.SparseArray;

import cn.uc.com.pushchannel.core.ChannelMessage;
import cn.uc.com.pushchannel.core.exception.ChannelNotFoundException;
import cn.uc.com.pushchannel.core.exception.ChannelStateException;
import cn.uc.com.pushchannel.core.params.InitParams;
import cn.uc.com.pushchannel.core.utils.b.CollectionUtils;
import cn.uc.com.pushchannel.core.utils.b.DebugAssert;
import cn.uc.com.pushchannel.core.utils.b.ProcessUtils;
import cn.uc.com.pushchannel.core.utils.ipc.ChannelProcessHolder;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;
import cn.uc.com.pushchannel.core.manager.ChannelManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushChannelProxy implements ChannelBridge {

    private static PushChannelProxy instance = new PushChannelProxy();

    public static PushChannelProxy getInstance() {
        return instance;
    }

    /**
     * Indexed by ChannelType ordinal. It holds only channels that were built, so a class that
     * failed to load is retried on every getChannels call.
     */
    private SparseArray<ChannelBridge> channelCache = new SparseArray<>(
            ChannelType.values().length);


    private PushChannelProxy() {
    }

    @Override
    public void prepare(Context context) {
        // In any other process prepare returns without loading channels.
        if (ProcessUtils.getProcessType() == ProcessUtils.PROCESS_TYPE_CHANNEL) {
            Collection<ChannelBridge> channels = getChannels().values();
            if (CollectionUtils.isEmpty(channels)) {
                throw new ChannelNotFoundException("Can't find any available channel, please " +
                        "check proguard rules or sdk version");
            }

            for (ChannelBridge channel : channels) {
                channel.prepare(context);
            }
        }
    }

    @Override
    public void init(Context context, InitParams initParam) {
        int currentProcessType = ProcessUtils.getProcessType();

        // Only the main or channel process may call init; any other process throws
        // ChannelStateException before channels are loaded.
        if (!(currentProcessType == ProcessUtils.PROCESS_TYPE_CHANNEL
                || currentProcessType == ProcessUtils.PROCESS_TYPE_MAIN)) {
            throw new ChannelStateException("Wrong process, you must exec init on ether " +
                    "PROCESS_MAIN or PROCESS_CHANNEL");
        }

        Map<ChannelType, ChannelBridge> channels = getChannels();
        Set<ChannelType> types = channels.keySet();
        if (CollectionUtils.isEmpty(types)) {
            throw new ChannelStateException("Can't find any available channel, please check " +
                    "proguard rules or sdk version");
        }

        boolean isNeedInitOtherChannelOnMain = false;
        for (ChannelType channelType : types) {
            //在这里验证初始化参数是否正确
            ChannelManager.getInstance().validateChannelType(channelType);
            ChannelBridge channel = channels.get(channelType);
            // init only channels whose process flags contain the current process type
            boolean currentProcessConditionMatch = (channelType.mProcessType & currentProcessType) == currentProcessType;
            if (currentProcessConditionMatch) {
                channel.init(context, initParam);
            } else {
                // Only process type 1 defers a channel. A skipped channel whose flags include 2
                // sets the flag, so a single INIT_CHANNEL message is sent however many channels
                // are deferred.
                boolean otherProcessChannelNeedInit = currentProcessType == 1 &&
                        (2 & channelType.mProcessType) == 2;
                if (otherProcessChannelNeedInit) {
                    isNeedInitOtherChannelOnMain = true;
                }
            }

        }

        if (isNeedInitOtherChannelOnMain) {
            // ask the other process to initialize its channels
            IPCMessage ipcMessage = new IPCMessage.Builder().setType(IpcAction.IpcActionType.INIT_CHANNEL).build();
            ChannelProcessHolder.getInstance().dispatch(ipcMessage);
        }


    }

    @Override
    public void launch(Context context) {
        Collection<ChannelBridge> channels = getChannels().values();
        if (CollectionUtils.isEmpty(channels)) {
            throw new ChannelNotFoundException("Can't find any available channel, please check " +
                    "proguard rules or sdk version");
        }

        for (ChannelBridge channel : channels) {
            channel.launch(context);
        }
    }

    @Override
    public void onMessage(ChannelMessage message) {
        // Both message methods call DebugAssert.failUnlessMain first and then deliver the same
        // message to every loaded channel.
        DebugAssert.failUnlessMain("");
        Collection<ChannelBridge> channels = getChannels().values();
        if (CollectionUtils.isEmpty(channels)) {
            throw new ChannelNotFoundException("Can't find any available channel, please check " +
                    "proguard rules or sdk version");
        }

        for (ChannelBridge channel : channels) {
            channel.onMessage(message);
        }
    }

    @Override
    public void onMessageClicked(ChannelMessage message) {
        DebugAssert.failUnlessMain("");
        Collection<ChannelBridge> channels = getChannels().values();
        if (CollectionUtils.isEmpty(channels)) {
            throw new ChannelNotFoundException("Can't find any available channel, please check " +
                    "proguard rules or sdk version");
        }

        for (ChannelBridge channel : channels) {
            channel.onMessageClicked(message);
        }
    }

    private Map<ChannelType, ChannelBridge> getChannels() {
        // Synchronized on the cache, so concurrent callers cannot build the same channel twice. A
        // new HashMap is returned on each call, so callers iterate their own copy.
        synchronized (channelCache) {
            Map<ChannelType, ChannelBridge> map = new HashMap<>();
            for (ChannelType type : ChannelType.values()) {
                ChannelBridge channel = channelCache.get(type.ordinal());
                if (channel == null) {
                    channel = createChannel(type.className);
                    if (channel != null) {
                        channelCache.put(type.ordinal(), channel);
                    }
                }
                if (channel != null) {
                    map.put(type, channel);
                }
            }
            return map;
        }
    }

    /**
     * Returns null when the class is missing, cannot be instantiated through a no-argument
     * constructor, or is not a ChannelBridge. Every Throwable is swallowed, so an absent channel
     * module simply drops out of the map.
     */
    private ChannelBridge createChannel(String className) {
        ChannelBridge channel = null;
        try {
            Object obj = Class.forName(className).newInstance();
            channel = obj instanceof ChannelBridge ? (ChannelBridge) obj : null;
        } catch (Throwable ignored) {

        }
        return channel;
    }

    /**
     * Each constant names a ChannelBridge class loaded by reflection and a process-type bitmask
     * tested in init: 3 matches both 1 and 2, while 2 matches only 2.
     */
    public enum ChannelType {
        AGOO("cn.uc.com.pushchannel.agoo.AGOOPushChannel", 3),
        GCM("cn.uc.com.pushchannel.gcm.GCMPushChannel", 2),
        PULL("com.tallarix.pull.PullChannel", 2);

        private String className;
        private int mProcessType;

        ChannelType(String className, int processType) {
            this.className = className;
            this.mProcessType = processType;
        }
    }

}
