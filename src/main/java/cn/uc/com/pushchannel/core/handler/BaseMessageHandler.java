/*
 * Keeps a per-process table that maps receiver class names to integer filter ids, persists it
 * across restarts, and mirrors it into ReceiverRegistry. onMessage dispatches on the IPC message
 * type. INIT_POLICY replays every stored entry into the registry once per handler instance,
 * FILTER_UPDATE persists and registers one entry, and FILTER_REMOVE clears and unregisters one.
 * Keys and values pass through the ChannelManager string transformer: toWire before storing,
 * fromWire after reading. Filter ids are stored as one semicolon-joined string such as "3;7;12".
 */
package cn.uc.com.pushchannel.core.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.com.pushchannel.core.manager.ChannelManager;
import cn.uc.com.pushchannel.core.utils.b.CollectionUtils;
import cn.uc.com.pushchannel.core.utils.b.ContextHolder;
import cn.uc.com.pushchannel.core.utils.b.PrefsManager;
import cn.uc.com.pushchannel.core.utils.b.PushLog;
import cn.uc.com.pushchannel.core.utils.ipc.IPCMessage;
import cn.uc.com.pushchannel.core.utils.ipc.IpcAction;
import cn.uc.com.pushchannel.core.utils.ipc.MessageReceiver;
import cn.uc.com.pushchannel.core.utils.ipc.ReceiverRegistry;

import java.util.Arrays;
import java.util.Map;

/**
 * 每个通道服务进程的初始化策略
 */
public class BaseMessageHandler implements MessageReceiver {

    /**
     * Gates INIT_POLICY so the replay from storage runs at most once for this instance; later
     * INIT_POLICY messages match no branch and are ignored. Update and remove messages are not
     * gated by it.
     */
    private boolean initialized = false;

    private Context context = ContextHolder.getApplicationContext();

    /**
     * Holds the class-name to filter-id entries; initSerializedPolicy enumerates platform
     * SharedPreferences under this same name directly.
     */
    private PrefsManager.Store prefs = PrefsManager.getStore(context, "8D9694AAE9AD2B0B4DA5287581663A57");

    @Override
    public void onMessage(IPCMessage message) {
        if (message == null) {
            return;
        }
        int type = message.getType();
        PushLog.verbose("tagipc", " BaseMessageHandler handlePMessage, id:" + type);
        // The flag is set before the replay runs, so if initSerializedPolicy throws, for example
        // on a non-numeric id, a later INIT_POLICY will not retry it.
        if (type == IpcAction.IpcActionType.INIT_POLICY && !initialized) {
            initialized = true;
            initSerializedPolicy();
        } else if (type == IpcAction.IpcActionType.FILTER_UPDATE) {
            handleFilterUpdate(message);
        } else if (type == IpcAction.IpcActionType.FILTER_REMOVE) {
            handleFilterRemove(message);
        }
    }

    private String encodeKey(String key) {
        return ChannelManager.getInstance().getStringTransformer().toWire(key);
    }

    private String decodeKey(String key) {
        return ChannelManager.getInstance().getStringTransformer().fromWire(key);
    }

    /**
     * Returns the stored ids for a class name, or an empty array when the name is empty or nothing
     * is stored. For example, a value that decodes to "5;9" yields {5, 9}; any part that is not an
     * integer makes parseInt throw NumberFormatException.
     */
    private int[] loadFilterIds(String classname) {
        int[] filterIds = new int[0];
        if (!TextUtils.isEmpty(classname)) {
            String key = encodeKey(classname);
            String orgValue = prefs.getString(context, key, "");
            orgValue = ChannelManager.getInstance().getStringTransformer().fromWire(orgValue);
            if (!TextUtils.isEmpty(orgValue)) {
                String[] tmp = orgValue.split(";");
                filterIds = new int[tmp.length];
                for (int i = 0; i < filterIds.length; i++) {
                    filterIds[i] = Integer.parseInt(tmp[i]);
                }
            }
        }
        return filterIds;
    }

    /**
     * Writes only when the new ids differ from what loadFilterIds returns, compared element by
     * element in order, so {1,2} against a stored {2,1} still triggers a write. A null array is
     * treated as empty, and an empty array is saved as an empty joined string rather than removed.
     */
    private void saveFilterIds(String classname, int[] filterIds) {
        if (!TextUtils.isEmpty(classname)) {
            filterIds = filterIds == null ? new int[0] : filterIds;
            int[] orgValue = loadFilterIds(classname);
            boolean isSame = Arrays.equals(filterIds, orgValue);
            if (!isSame) {
                String key = encodeKey(classname);
                String value;
                StringBuilder buffer = new StringBuilder();
                // Joins with ";" and no trailing separator: {3, 7, 12} becomes "3;7;12", and {4}
                // becomes "4".
                for (int i = 0; i < filterIds.length; i++) {
                    buffer.append(filterIds[i]);
                    if (i < filterIds.length - 1) {
                        buffer.append(";");
                    }
                }
                value = buffer.toString();
                value = ChannelManager.getInstance().getStringTransformer().toWire(value);
                prefs.putString(context, key, value);
            }
        }
    }

    /**
     * Clears only the store entry under this class's encoded name; the caller drops the in-memory
     * registration separately.
     */
    private void removeFilterIds(String classname) {
        if (!TextUtils.isEmpty(classname)) {
            String key = encodeKey(classname);
            prefs.clear(context, key);
        }
    }

    /**
     * 根据MessageHandler类型在内存中注册filter信息
     */
    @SuppressWarnings("UnnecessaryContinue")
    private void initSerializedPolicy() {
        PushLog.verbose("tagipc", "BaseMessageHandler:initSerializedPolicy-> start ");
        // getAll on the platform preferences lists every key, so the class names need not be known
        // in advance as they are for the store's getString.
        SharedPreferences prefs = context.getSharedPreferences("8D9694AAE9AD2B0B4DA5287581663A57", Context.MODE_PRIVATE);
        Map<String, String> collection = (Map<String, String>) prefs.getAll();
        if (collection == null || CollectionUtils.isEmpty(collection)) {
            PushLog.verbose("tagipc", "BaseMessageHandler:initSerializedPolicy-> cache is empty! ");
            return;
        }

        for (Map.Entry<String, String> entry : collection.entrySet()) {
            // Entries whose key decodes to an empty name are skipped. An entry with an empty
            // decoded value is still registered, with an empty id array.
            String className = decodeKey(entry.getKey());
            if (TextUtils.isEmpty(className)) {
                continue;
            }
            String orgValue = ChannelManager.getInstance().getStringTransformer().fromWire(entry.getValue());
            int[] filterIds;
            if (!TextUtils.isEmpty(orgValue)) {
                String[] tmp = orgValue.split(";");
                filterIds = new int[tmp.length];
                for (int i = 0; i < filterIds.length; i++) {
                    filterIds[i] = Integer.parseInt(tmp[i]);
                }
            } else {
                filterIds = new int[0];
            }

            PushLog.verbose("tagipc", "BaseMessageHandler:initSerializedPolicy-> className:" + className + ", fileterIds:" + filterIds.toString());
            // Replay only registers and does not write back, so the stored values stay unchanged.
            ReceiverRegistry.getInstance().registerReceiver(className, filterIds);
        }
    }

    /**
     * 更新实时策略信息
     */
    private void handleFilterUpdate(IPCMessage msg) {
        // Saving comes before registering. An empty class name skips the save inside saveFilterIds
        // but is still passed to registerReceiver.
        Bundle bundle = msg.getData();
        String className = bundle.getString("buildin_key_handler_classname");
        int[] filterIds = bundle.getIntArray("buildin_key_handler_filter");
        saveFilterIds(className, filterIds);
        ReceiverRegistry.getInstance().registerReceiver(className, filterIds);
    }

    /**
     * 删除实时策略信息
     */
    private void handleFilterRemove(IPCMessage msg) {
        // Removal clears storage first and then unregisters; an empty name skips the storage step
        // but still reaches unregisterReceiver.
        String className = msg.getString("buildin_key_handler_classname");
        removeFilterIds(className);
        ReceiverRegistry.getInstance().unregisterReceiver(className);
    }
}
