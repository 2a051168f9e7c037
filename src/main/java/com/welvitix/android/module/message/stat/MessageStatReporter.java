/*
 * Builds statistics records and commits them through ViewTracker, each under the message category.
 * Each report method combines an action, a label and a parameter map that buildParams makes from
 * the message entity. reportAction adds the display position, reportActionWithCode adds a code and
 * info, and reportPicLoad adds icon or picture load flags. reportSettings sends the user's
 * switches and the count of shown messages.
 */
package com.welvitix.android.module.message.stat;

import android.support.annotation.NonNull;

import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.module.message.util.MessageDisplay;
import com.welvitix.android.module.message.util.MessageLogger;
import com.welvitix.android.support.db.entity.MessageEntity;
import com.welvitix.android.support.db.entity.MessageImpressionEntity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MessageStatReporter {

    public static final String ACTION_CLICK = "click";

    public static final String LABEL_SHOW = "show";
    public static final String LABEL_SHOW_RECREATED = "show_recreated";
    public static final String LABEL_CLOSE = "close";
    public static final String LABEL_DETAIL = "detail";
    public static final String LABEL_DOWNLOAD = "download";

    public static final String REAL_POS_STYLE2 = "2";

    /**
     * 埋点总工具
     *
     * @param actionLabel 操作的label
     */
    public static void reportAction(@NonNull String action, @NonNull String actionLabel, @NonNull String realPos, @NonNull MessageEntity messageEntity) {
		// The message fields come first, and msg_real_pos is added after them in the same record.
		Map<String, Object> params = buildParams(messageEntity);
        ViewTracker.getPageRecord(action).setCategory("message").setLabel(actionLabel)
                .putParams(params).putParam("msg_real_pos", realPos).commit();
        MessageLogger.verbose("action:%s, label:%s, params:%s",action,actionLabel,messageEntity);
    }

    public static void reportActionWithCode(@NonNull String action, @NonNull String actionLabel, @NonNull int code, String info, @NonNull MessageEntity messageEntity) {
        // code is sent as its decimal string, for example 3 becomes "3"; info may be null.
        Map<String, Object> params = buildParams(messageEntity);
        ViewTracker.getPageRecord(action).setCategory("message").setLabel(actionLabel)
                .putParams(params).putParam("code", code + "").putParam("info", info).commit();
        MessageLogger.verbose("action:%s, label:%s, params:%s",action,actionLabel,messageEntity);
    }

    /**
     * Returns null for a null entity; otherwise one value per message field, with numbers turned
     * into strings.
     */
    private static HashMap<String, Object> buildParams(MessageEntity messageEntity) {
        HashMap<String, Object> params = null;
        if (null != messageEntity) {
            params = new HashMap<>();
            params.put("msg_id", String.valueOf(messageEntity.id));
            params.put("msg_title", messageEntity.title);
            params.put("msg_ch", messageEntity.channel);
            params.put("msg_type", String.valueOf(messageEntity.type));
            params.put("msg_pos", messageEntity.positions);
            params.put("msg_start_time", messageEntity.startTime);
            params.put("msg_end_time", messageEntity.endTime);
            params.put("msg_start_hour", messageEntity.startHour);
            params.put("msg_end_hour", messageEntity.endHour);
            params.put("msg_display_cron", messageEntity.displayCron);
            params.put("msg_style", messageEntity.style);
            params.put("msg_style_ver", messageEntity.styleVersion);
            params.put("msg_update_time", String.valueOf(messageEntity.updateTime));
            // shown is encoded as 1 for true and 2 for false.
            params.put("msg_shown", messageEntity.shown ? "1" : "2");
            // The target link is URL-encoded, so that its own query characters stay inside one
            // parameter value.
            params.put("", URLEncoder.encode(messageEntity.targetContent));

            // Adds one entry per impression, keyed by its position. For example, position 3 with
            // remain 2 and lastShowTime 1500 gives msg_impression_3 = "2,1500," with a trailing
            // comma. A later impression with the same position replaces the earlier entry.
            if (!ListUtils.isListEmpty(messageEntity.impressionList)) {
                for (int i = 0, size = messageEntity.impressionList.size(); i < size; i++) {
                    MessageImpressionEntity impression = messageEntity.impressionList.get(i);
                    StringBuilder impressionStringBuilder = new StringBuilder();
                    impressionStringBuilder.append(impression.remain).append(",").append(impression.lastShowTime).append(",");
                    params.put("msg_impression_" + impression.position, impressionStringBuilder.toString());
                }
            }
        }
        return params;
    }

    public static void reportWithParams(@NonNull String action, @NonNull String actionLabel, HashMap<String, Object> params) {
        ViewTracker.getPageRecord(action).setCategory("message").setLabel(actionLabel).putParams(params).commit();
    }

    public static void reportSettings() {
        HashMap<String, Object> map = new HashMap();
        // Each switch counts as on when it was never stored, and the shown count defaults to 0.
        map.put("switch_notification", SharedPrefsUtil.getBoolean4("key_switch_notification", true));
        map.put("switch_lock_screen", SharedPrefsUtil.getBoolean4("key_switch_lock_screen", true));
        map.put("switch_lock_screen_net", MessageDisplay.isLockScreenEnabled());
        map.put("count_notification", SharedPrefsUtil.getInt4("key_message_shown_count", 0));

        reportWithParams("", "setting", map);
    }

    /**
     * 图片icon加载
     *
     * @param iconShown  是或否
     * @param imageShown 是或否
     */
    public static void reportPicLoad(@NonNull String realPos, @NonNull MessageEntity message, Boolean iconShown, Boolean imageShown) {
        Map<String, Object> stringObjectMap = new HashMap<>();
        // A null flag leaves its key out, so the floating style sends only icon_shown and the
        // image style sends only pic_shown.
        if (iconShown != null) {
            stringObjectMap.put("icon_shown", iconShown);
        }
        if (imageShown != null) {
            stringObjectMap.put("pic_shown", imageShown);
        }
        // The message fields go into the same map after the load flags and are committed as one
        // record labelled message_pic_load.
        stringObjectMap.putAll(buildParams(message));
        ViewTracker.getPageRecord("").setCategory("message").setLabel("message_pic_load")
                .putParams(stringObjectMap).putParam("msg_real_pos", realPos).commit();
    }
}
