/*
 * Decides, when a game comes to the foreground, whether to show or hide the recording float ball.
 * The hide check runs first: an auto-shown ball is hidden when the game is not in the bound list
 * and nothing is recording. Otherwise the ball is shown when all of these hold: the remote switch
 * is on, today's show count is under the configured limit, the game is bound, overlay permission
 * is granted and no ball is already shown. Window changes are posted to the main thread. Per-day
 * show counts live in shared preferences under date-based keys. Each decision is reported as an
 * "auto_show_float_ball" event.
 */
package com.welvitix.android.support.record.floatwindow;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.format.DateFormat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pp.windowmanager.WindowManagerCompat;
import com.welvitix.android.app.MainApplication;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ViewTracker;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.AssetReader;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.config.ConfigReader;
import com.welvitix.android.support.record.RecordController;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.HashMap;

public class FloatBallController {
    private static FloatBallController instance = null;
    /**
     * Bound games are read lazily from the relateGameList.json asset; a null or empty array is
     * read again on the next check.
     */
    private JsonArray bindGames;

    public static FloatBallController getInstance() {
        if (instance == null) {
            synchronized (FloatBallController.class) {
                if (instance == null) {
                    instance = new FloatBallController();
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onGameForeground(String gamePkgName) {
        EasyFragmentLogger.debug("processName = %s", DeviceType.getProcessName(AppContextProvider.getContext()));

        // Hiding is checked before showing, so one call does at most one of them.
        if (shouldHideFloatBall(gamePkgName)) {
            EasyFragmentLogger.debug("hideFloatBall, gamePkgName = %s", gamePkgName);
            MainApplication.getInstance().getMainHandler().post(() -> {
                FloatWindowManager.getInstance().hideFloatBall();
            });
            // Reporting runs on the calling thread and may happen before the posted hide runs.
            reportFloatBallShow(gamePkgName, false);

        } else if (shouldShowFloatBall(gamePkgName)) {
            // 清除最近几天的显示次数
            resetRecentShowCounts();

            // The show count is incremented and reported inside the posted task, so the report
            // carries the new count.
            MainApplication.getInstance().getMainHandler().post(() -> {
                EasyFragmentLogger.debug("showFloatBall, gamePkgName = %s", gamePkgName);

                SharedPrefsUtil.saveString("key_record_game", gamePkgName);
                RecordController.getInstance().init(AppContextProvider.getContext());
                FloatWindowManager.getInstance().showFloatBall("auto");
                ActionDispatcher.getInstance().dispatch();

                EasyFragmentLogger.debug("setSpShowCountByDate, gamePkgName = %s", gamePkgName);
                incrementShowCount();
                reportFloatBallShow(gamePkgName, true);
            });
        }
    }

    private boolean shouldShowFloatBall(String gamePkgName) {
        EasyFragmentLogger.debug("gamePkgName: %s", gamePkgName);
        EasyFragmentLogger.debug("sdk-match: %b", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        EasyFragmentLogger.debug("isFloatBallSwitchOpen: %b", isFloatBallSwitchOpen());
        // The logged value is true while the count is still below the limit.
        EasyFragmentLogger.debug("isFloatBallShowTimeReachLimit: %b", isShowCountUnderLimit());
        EasyFragmentLogger.debug("isInGameList: %b", isInGameList(gamePkgName));
        EasyFragmentLogger.debug("canDrawOverlays: %b", WindowManagerCompat.canDrawOverlays(AppContextProvider.getContext()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EasyFragmentLogger.debug("isFloatBallViewShown: %b", FloatWindowManager.getInstance().isBallShown());
        }

        // The checks are joined with &&, so evaluation stops at the first false check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && isFloatBallSwitchOpen()
                && isShowCountUnderLimit()
                && isInGameList(gamePkgName)
                && WindowManagerCompat.canDrawOverlays(AppContextProvider.getContext())
                && !FloatWindowManager.getInstance().isBallShown();
    }

    private boolean shouldHideFloatBall(String gamePkgName) {
        EasyFragmentLogger.debug("gamePkgName: %s", gamePkgName);
        EasyFragmentLogger.debug("sdk-match: %b", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EasyFragmentLogger.debug("isFloatBallViewShown: %b", FloatWindowManager.getInstance().isBallShown());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EasyFragmentLogger.debug("isFloatBallSourceAuto: %b", FloatWindowManager.getInstance().isAutoSource());
        }
        EasyFragmentLogger.debug("isInGameList: %b", isInGameList(gamePkgName));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EasyFragmentLogger.debug("isRecording: %b", RecordController.getInstance().isRecording());
        }

        // A ball shown from a source other than "auto" is never hidden here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && FloatWindowManager.getInstance().isBallShown()
                && FloatWindowManager.getInstance().isAutoSource()
                && !isInGameList(gamePkgName)
                && !RecordController.getInstance().isRecording();
    }

    /**
     * Only a status of exactly 1 counts as on; missing config or a missing key gives false.
     */
    private boolean isFloatBallSwitchOpen() {
        ConfigReader<JsonObject> fwConfigReader = new ConfigReader<>();
        JsonObject fwJo = fwConfigReader.getValue("jo_FloatWindow");
        if (fwJo != null && fwJo.get("status") != null) {
            int status = fwJo.get("status").getAsInt();
            EasyFragmentLogger.debug("status = %d", status);
            return (1 == status);
        }
        return false;
    }

    /**
     * With no configured limit, the limit is 0 and this is always false. With a limit of 3, a
     * count of 2 passes, and after one increment a count of 3 fails.
     */
    private boolean isShowCountUnderLimit() {
        int showCount = SharedPrefsUtil.getInt4(showCountKeyForDate(System.currentTimeMillis()), 0);
        EasyFragmentLogger.debug("showCount = %d, displayCountLimit = %d", showCount, getDisplayCountLimit());
        return showCount < getDisplayCountLimit();
    }

    private boolean isInGameList(String gamePkgName) {
        loadBindGames();
        EasyFragmentLogger.debug("gamePkgName = %s, mBindGames %s", gamePkgName, bindGames.toString());
        final int size = bindGames.size();
        for (int i = 0; i < size; ++i) {
            // Package names must match exactly; each entry needs a string "packageName" field.
            if (gamePkgName.equals(bindGames.get(i).getAsJsonObject().get("packageName").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private void loadBindGames() {
        if (bindGames == null || bindGames.size() == 0) {
            // The asset must hold a response whose data object has a "bindGames" array.
            String relateGameJson = AssetReader.readAsset(AppContextProvider.getContext(), "relateGameList.json");
            TypeToken<BaseResponse<JsonObject>> collectionType = new TypeToken<BaseResponse<JsonObject>>() {
            };

            BaseResponse<JsonObject> configsResponse = JsonParser2.getInstance().fromJson(relateGameJson, collectionType.getType());
            JsonObject data = configsResponse.data;
            bindGames = data.get("bindGames").getAsJsonArray();
        }
    }

    private int getDisplayCountLimit() {
        ConfigReader<JsonObject> fwConfigReader = new ConfigReader<>();
        JsonObject fwJo = fwConfigReader.getValue("jo_FloatWindow");
        if (fwJo != null && fwJo.get("displayCount") != null) {

            return fwJo.get("displayCount").getAsInt();
        }
        return 0;
    }

    private void incrementShowCount() {
        String showCountKey = showCountKeyForDate(System.currentTimeMillis());
        int showCount = SharedPrefsUtil.getInt4(showCountKey, 0);
        EasyFragmentLogger.debug("showCount = %d, displayCountLimit = %d", showCount, getDisplayCountLimit());
        // The increment is capped, so a stored count never goes above the configured limit.
        if (showCount < getDisplayCountLimit()) {
            SharedPrefsUtil.saveInt(showCountKey, ++showCount);
            EasyFragmentLogger.debug("set showCount = %d", showCount);
        }
    }

    private void resetRecentShowCounts() {
        ThreadPools.threadPool.execute(() -> {
            // Removes the keys for the seven days before today, named by DateUtils, and keeps
            // today's key.
            for (int i = 1; i <= 7; i++) {
                SharedPrefsUtil.remove(showCountKey(DateUtils.getDateAfterDays(-i)));
            }
        });
    }

    private String showCountKey(String dateStr) {
        return "key_show_count_" + dateStr;
    }

    /**
     * Formats the timestamp as year-month-day in the device's default time zone, so the count
     * resets each local day.
     */
    private String showCountKeyForDate(long timestamp) {
        return showCountKey(DateFormat.format("yyyy-MM-dd", timestamp).toString());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void reportFloatBallShow(String gamePkgName, boolean show) {
        String showCountKey = showCountKeyForDate(System.currentTimeMillis());
        int showCount = SharedPrefsUtil.getInt4(showCountKey, 0);
        HashMap<String, Object> map = new HashMap<>();
        map.put("package_name", gamePkgName);
        map.put("show_count", showCount);
        map.put("float_ball_source", "auto");
        // Value 1 means the ball was shown and 2 means it was hidden; the source is always
        // reported as "auto".
        map.put("show_state", (show ? 1 : 2));
        ViewTracker.onEvent("auto_show_float_ball", map);
    }
}
