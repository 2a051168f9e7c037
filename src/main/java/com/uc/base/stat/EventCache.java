/*
 * Merges identical events in memory by turning each event's key-value map into one string key and
 * counting how often that exact key arrives. addEvents reports the number of distinct keys so the
 * caller can decide when to flush. getCounts hands out a copy for saving, and clear empties the
 * cache once a save succeeds.
 */
package com.uc.base.stat;

import android.text.TextUtils;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * 日志缓存类，进行同类项合并，将相同字段的值合并为ev_vl=100的字样
 */

public class EventCache {
    private HashMap counts = new HashMap();

    private void increment(String key){
        if(counts.containsKey(key)){
            int currentValue = (Integer) counts.get(key) + 1;
            counts.put(key,currentValue);
        }else {
            counts.put(key,1);
        }
        if(StatDebug.enabled) {
            Log.d("TinyWaCache", key + "ev_vl=" + counts.get(key));
        }
    }

    /**
     * Each entry becomes key=value plus a backtick, in the map's iteration order, with a null
     * value written as empty; for example {id=7} gives "id=7`". Any value must be a String, or the
     * cast fails.
     */
    private String buildKey(HashMap kvs){
        StringBuilder builder = new StringBuilder();
        if(kvs == null || kvs.isEmpty()){
            if(StatDebug.enabled) {
                Log.e("TinyWaCache", "kvs empty");
            }
        }else{
            Set<String> keys = kvs.keySet();
            for(String key : keys){
                builder.append(key).append("=")
                        .append(kvs.get(key)==null?"":(String) kvs.get(key))
                        .append("`");
            }
        }

        return builder.toString();
    }

    /**
     * 添加日志
     * @param kvs 键值对
     * @return 返回当前日志缓存字段数量，用于反馈给StatManager
     */
    public int addEvents(HashMap kvs){
        String key = buildKey(kvs);
        // A null or empty map yields an empty key, which is logged and not counted.
        if(!TextUtils.isEmpty(key)){
            increment(key);
        }else{
            if(StatDebug.enabled) {
                Log.e("TinyWaCache", "cache key empty");
            }
        }

        // This counts distinct keys, not events: three identical events give 1.
        return counts.size();
    }


    /**
     * 返回内存中缓存日志
     * @return
     */
    public HashMap getCounts(){
        return new HashMap(counts);
    }

    /**
     * 清空缓存日志
     */
    public void clear(){
        counts.clear();
    }

    /**
     * 获取总日志实际条目数
     */
    public int getTotalCount(){
        int count = 0;
        if(counts == null || counts.isEmpty()) return count;
        Collection<Integer> items = counts.values();
        for(Integer item : items){
            count += item.intValue();
        }
        return count;
    }
}
