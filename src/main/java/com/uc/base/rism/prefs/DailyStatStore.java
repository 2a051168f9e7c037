/*
 * Keeps per-key traffic statistics in a main encrypted preference store for the current hour and
 * rolls them into daily totals in one of two history stores. report formats each sample as
 * "flow:totalFlow;" and appends it to the main store while the main store's DATETIME falls in the
 * current hour. Once the hour has passed, drainAll decrypts and clears the main store.
 * pickStalePrefs then picks today's history store, or resets the oldest one. Each drained key's
 * samples are summed into that store through RismManager.parseStats and mergeCounts, and the new
 * sample starts a fresh hour.
 */
package com.uc.base.rism.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.uc.base.rism.CipherCodec;
import com.uc.base.rism.sdk.RismManager;
import com.uc.base.rism.sysinfo.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 流量消耗统计存储
 * <p/>
 * 存储结构（key 和 value 均经过加密）
 * <p/>
 * 主SP
 * <p/>
 * key       统计字段
 * value     多次记录的拼接，每条为 {flow}:{totalFlow};
 * ...
 * DATETIME  开始记录的时间
 * <p/>
 * 2个历史SP
 * <p/>
 * key       统计字段
 * value     {总和};{总和}，例如 22345;15
 * ...
 * DATETIME  该空间对应的日期
 * <p/>
 * 同一小时内的记录直接累加到主SP；超出该小时后，主SP的数据被取出、清空并合并到历史SP中。
 */
public class DailyStatStore extends BasePrefs {

    /**
     * Used as the key when report is called with an empty or null key.
     */
    private static final String NON_EXISTS = "null";

    /**
     * Two history stores, whose file names are the same fixed prefix with 0 or 1 appended.
     */
    private ArrayList stores;
    /**
     * Holds the current hour's raw sample strings plus its DATETIME stamp.
     */
    private SharedPreferences mainPrefs;

    public DailyStatStore(Context context, CipherCodec codec) {
        super(context, codec);
        stores = new ArrayList(2);
        mainPrefs = context.getSharedPreferences(
                "f4acd030da61bd739ac44e37218b4567f7dd880f",
                Context.MODE_PRIVATE);
        for (int i = 0; i < 2; i++) {
            SharedPreferences sp = context.getSharedPreferences(
                    "1ebcff9f316d27dd982ac4c3e9f019bfa2584766" + i,
                    Context.MODE_PRIVATE);
            stores.add(sp);
        }
    }

    /**
     * 选择用于累积之前数据的历史空间
     * <p/>
     * 若已有当天的空间则直接使用；否则选择日期最早的空间，清空后以当前时间重新开始
     */
    @SuppressLint("CommitPrefEdits")
    private SharedPreferences pickStalePrefs() {
        // A store without DATETIME parses as 0, so it counts as older than any dated store and is
        // chosen first. Example: stores stamped yesterday and two days ago, so the second has the
        // smaller time and is picked.
        SharedPreferences result = null;
        boolean hasBefore = false;
        long record = Long.MAX_VALUE;
        for (Iterator iterator = stores.iterator(); iterator.hasNext(); ) {
            SharedPreferences item = (SharedPreferences) iterator.next();
            String timestamp = getValue(item, "DATETIME");
            long current = TextUtils.isEmpty(timestamp) ? 0 : DeviceUtils.parseLong(timestamp);
            if (isSameDay(System.currentTimeMillis(), current)) {
                result = item;
                // Clearing the flag keeps today's totals from being wiped below.
                hasBefore = false;
                break; // 已有当天的空间，直接使用
            }
            if (current < record) {
                record = current;
                result = item;
                hasBefore = true;
            }
        }
        if (hasBefore && result != null) {
            // The stale store is emptied before restamping, so yesterday's totals never mix with
            // today's.
            result.edit().clear().commit();
            putValue(result.edit(), "DATETIME", String.valueOf(System.currentTimeMillis()), true);
        }
        return result;
    }

    /**
     * Compares against the current time in the default time zone. Example: 10:59 and 11:00 differ
     * in HOUR_OF_DAY, so a sample at 11:00 triggers a rollover.
     */
    private boolean isSameHour(long another) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar checkCalendar = Calendar.getInstance();
        checkCalendar.setTimeInMillis(another);
        return calendar.get(Calendar.YEAR) == checkCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == checkCalendar.get(Calendar.DAY_OF_YEAR)
                && calendar.get(Calendar.HOUR_OF_DAY) == checkCalendar.get(Calendar.HOUR_OF_DAY);
    }

    private boolean isSameDay(long one, long another) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(one);
        Calendar checkCalendar = Calendar.getInstance();
        checkCalendar.setTimeInMillis(another);
        return calendar.get(Calendar.YEAR) == checkCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == checkCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 将单次记录累积到主SP中，仅在与主SP的记录时间处于同一小时内时执行
     *
     * @return 当前这次是否被处理
     */
    @SuppressLint("CommitPrefEdits")
    private boolean appendIfSameHour(String key, String record) {
        String timestamp = getValue(mainPrefs, "DATETIME");
        // An unstamped main store (first use, or after drainAll) is stamped now, so the sample
        // that follows always counts as same-hour.
        if (TextUtils.isEmpty(timestamp)) {
            timestamp = String.valueOf(System.currentTimeMillis());
            this.putValue(mainPrefs.edit(), "DATETIME", timestamp, true);
        }
        boolean result = isSameHour(DeviceUtils.parseLong(timestamp));
        if (result) {
            String value = this.getValue(mainPrefs, key);
            // Appends to the existing concatenation. Example: "5:100;" followed by record "3:120;"
            // is stored as "5:100;3:120;".
            putValue(mainPrefs.edit(), key, value + record, true);
        }
        return result;
    }

    /**
     * Adds flow and totalFlow onto a stored "a;b" pair. Example: source "22345;15", flow 5,
     * totalFlow 3 gives "22350;18". An empty source, or one without exactly two parts, starts from
     * 0 and 0.
     */
    private String mergeCounts(String source, long flow, long totalFlow) {
        long sourceFlow = 0;
        long count = 0;
        String[] parts;
        if (!TextUtils.isEmpty(source) && (parts = source.split(";")) != null && parts.length == 2) {
            sourceFlow = DeviceUtils.parseLong(parts[0]);
            count = DeviceUtils.parseLong(parts[1]);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(sourceFlow + flow);
        sb.append(";");
        sb.append(count + totalFlow);
        return sb.toString();
    }

    /**
     * 将数据从SP中取出，并清空SP
     */
    @SuppressLint("CommitPrefEdits")
    private HashMap drainAll() {
        // The returned map holds decrypted keys and values, including DATETIME.
        HashMap map = new HashMap();
        Map all = mainPrefs.getAll();
        for (Iterator iterator = all.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            key = decodeValue(key);
            String value = (String) entry.getValue();
            value = decodeValue(value);
            map.put(key, value);
        }
        // Clearing also drops DATETIME, so the next appendIfSameHour restamps the hour.
        mainPrefs.edit().clear().commit();
        return map;
    }

    @SuppressLint("CommitPrefEdits")
    public HashMap report(String key, long flow, long totalFlow) {
        // Example: flow 5 and totalFlow 120 give the record "5:120;".
        String record = flow + ":" + totalFlow + ";";
        if (TextUtils.isEmpty(key))
            key = NON_EXISTS;
        // A null result means the sample was absorbed into the current hour and no rollover
        // happened.
        if (appendIfSameHour(key, record))
            return null;
        HashMap snapshot = drainAll();
        SharedPreferences histories = pickStalePrefs();
        boolean merged;
        // All merged keys are written through one editor with sync false and committed once below.
        SharedPreferences.Editor editor = histories.edit();
        merged = false;
        for (Iterator iterator1 = snapshot.entrySet().iterator(); iterator1.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator1.next();
            String keyTemp = (String) entry.getKey();
            // The drained timestamp is not a statistic, so it is not merged into the totals.
            if ("DATETIME".equals(keyTemp))
                continue;
            String countsInRecord = (String) entry.getValue();
            long[] counts = RismManager.parseStats(countsInRecord);
            countsInRecord = getValue(histories, keyTemp);
            // The two values from RismManager.parseStats are added to this key's existing total in
            // the chosen history store.
            countsInRecord = mergeCounts(countsInRecord, counts[0], counts[1]);
            this.putValue(editor, keyTemp, countsInRecord, false);
            merged = true;
        }
        // Commits only when at least one statistic key was merged.
        if (merged) {
            editor.commit();
        }
        // drainAll cleared the main store's DATETIME, so this call stamps the current time and
        // always stores the new sample.
        appendIfSameHour(key, record);
        // The snapshot still holds the raw concatenated sample strings and the old DATETIME of the
        // finished hour.
        return snapshot;
    }
}
