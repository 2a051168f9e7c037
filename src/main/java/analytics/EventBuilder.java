package analytics;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.welvitix.android.common.manager.DeviceType;
import com.welvitix.android.common.manager.UserSession;
import com.welvitix.android.lib.auth.AuthManager;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.ConsoleLog;
import com.welvitix.android.lib.util.DeviceInfo;
import com.welvitix.android.lib.util.SharedPrefsUtil;
import com.welvitix.android.lib.util.ThreadPools;
import com.welvitix.android.support.network.NetworkMonitor;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the fields of a single event. Keys in reservedKeys can be set only through the typed
 * setters or putAll, never through put.
 */
public class EventBuilder {

    private ConcurrentHashMap<String, String> params = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> extras = new ConcurrentHashMap<>();
    private HashSet<String> reservedKeys = new HashSet<>();
    private String fromPage;
    private String fromSource;

    private EventBuilder() {
    }

    private EventBuilder(String action) {
        initReservedKeys();
        setAction(action);
    }

    private void initReservedKeys() {
        reservedKeys.add("ac_ct");
        reservedKeys.add("ac_from1");
        reservedKeys.add("ac_from2");
        reservedKeys.add("ac_param");
        reservedKeys.add("ac_sub_ct");
        reservedKeys.add("ac_label");
        reservedKeys.add("ac_lt");
        reservedKeys.add("ac_group_id");
        reservedKeys.add("ac_order_id");
    }

    static EventBuilder create(String action) {
        return new EventBuilder(action);
    }

    public EventBuilder put(String key, String value) {
        // Empty values are dropped, and reserved keys are silently ignored here.
        if (!TextUtils.isEmpty(value) && !reservedKeys.contains(key)) {
            extras.put(key, value);
        }
        return this;
    }

    public EventBuilder putAll(Map<String, Object> extras) {
        if (extras == null || extras.size() == 0) {
            return this;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Unlike put, putAll routes reserved keys into params, where they can override values
            // from the setters. Null values are skipped.
            if (!reservedKeys.contains(key)) {
                this.extras.put(key, String.valueOf(value));
            } else {
                params.put(key, String.valueOf(value));
            }
        }
        return this;
    }

    public EventBuilder setLongTerm() {
        params.put("ac_lt", "1");
        return this;
    }

    public EventBuilder setAction(String action) {
        params.put("ac_action", action);
        return this;
    }

    public EventBuilder setSubCategory(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            params.put("ac_sub_ct", pageName);
        }
        return this;
    }

    public EventBuilder setLabel(String label) {
        if (!TextUtils.isEmpty(label)) {
            params.put("ac_label", label);
        }
        return this;
    }

    public EventBuilder setEventName(String name) {
        return setSubCategory(name);
    }

    public EventBuilder category(String category) {
        return setSubCategory(category);
    }

    public EventBuilder setCategory(String category) {
        return setSubCategory(category);
    }

    public EventBuilder page(String pageName) {
        return setSubCategory(pageName);
    }

    public EventBuilder setPage(String pageName) {
        return setSubCategory(pageName);
    }

    public EventBuilder action(String action) {
        return setAction(action);
    }

    public EventBuilder label(String label) {
        return setLabel(label);
    }

    public EventBuilder element(String element) {
        return setLabel(element);
    }

    public EventBuilder setElement(String element) {
        return setLabel(element);
    }

    /**
     * The module goes into ac_ct, the reserved key no other setter fills.
     */
    public EventBuilder module(String module) {
        if (!TextUtils.isEmpty(module)) {
            params.put("ac_ct", module);
        }
        return this;
    }

    public EventBuilder param(String key, String value) {
        return put(key, value);
    }

    public EventBuilder putParam(String key, String value) {
        return put(key, value);
    }

    public EventBuilder params(Map<String, Object> extras) {
        return putAll(extras);
    }

    public EventBuilder putParams(Map<String, Object> extras) {
        return putAll(extras);
    }

    /**
     * Joins the page and source with '-'. For example, "home" and "push" give "home-push". If only
     * one is present it is used alone, and if both are empty ac_from1 is left unset.
     */
    public EventBuilder setFrom(String fromPage, String fromSource) {
        this.fromPage = fromPage;
        this.fromSource = fromSource;
        StringBuilder b = new StringBuilder();
        if (!TextUtils.isEmpty(fromPage)) {
            b.append(fromPage);
        }
        if (!TextUtils.isEmpty(fromSource)) {
            if (b.length() > 0) {
                b.append('-');
            }
            b.append(fromSource);
        }
        String from = b.toString();
        if (!TextUtils.isEmpty(from)) {
            params.put("ac_from1", from);
        }
        return this;
    }

    /**
     * Outside the main process the event is dropped. Inside it, the event is only buffered; rows
     * are written when the sink flushes.
     */
    public void send() {
        if (!DeviceType.isMainProcess()) {
            EasyFragmentLogger.logDebug("StatistService must run in main process!");
            return;
        }
        fillCommonParams();
        EventSink sink = Analytics.getSink();
        if (sink != null) {
            sink.add(this);
        }
    }

    public void commit() {
        send();
    }

    public void submit() {
        send();
    }

    public void record() {
        send();
    }

    public void report() {
        send();
    }

    /**
     * Writes the row at once, from any process.
     */
    public void commitNow() {
        sendAsync();
    }

    /**
     * Records a page view besides this event, so calls can be chained.
     */
    public EventBuilder trackPageView(String pageName) {
        Analytics.trackPageView(pageName);
        return this;
    }

    public EventBuilder trackPageViewWithSource(String pageName, String source) {
        Analytics.trackPageViewWithSource(pageName, source);
        return this;
    }

    public void uploadAsync() {
        Analytics.uploadAsync();
    }

    /**
     * Bypasses the sink and writes directly to the store on a pool thread. This works in any
     * process, but does nothing if init has not run.
     */
    public void sendAsync() {
        ThreadPools.threadPool.execute(() -> {
            fillCommonParams();
            String event = toString();
            if (TextUtils.isEmpty(event)) return;
            long now = System.currentTimeMillis();
            EventStore store = Analytics.getStore();
            if (store != null) {
                store.saveEvent(now, event);
                EasyFragmentLogger.logInfo("flush");
            }
        });
    }

    /**
     * Referrers come from the two most recent pages, newest first. With setFrom, ac_from2 takes
     * the newest page unless it contains fromPage, in which case it takes the older one. Without
     * setFrom, the two pages fill ac_from1 and ac_from2.
     */
    private void addReferrers() {

        String referrerName = null;
        String referrerName1 = null;

        List<String> recentPages = PageTracker.getInstance().getRecentPages();
        int pageCount = recentPages.size();
        if (pageCount >= 2) {
            referrerName = recentPages.get(0);
            referrerName1 = recentPages.get(1);
        } else if (pageCount == 1) {
            referrerName = recentPages.get(0);
            referrerName1 = null;
        }
        if (this.fromPage != null) {
            if (referrerName != null) {
                if (!referrerName.contains(this.fromPage)) {
                    params.put("ac_from2", referrerName);
                } else {
                    if (referrerName1 != null) {
                        params.put("ac_from2", referrerName1);
                    }
                }
            }
        } else {
            if (referrerName != null) {
                params.put("ac_from1", referrerName);
            }
            if (referrerName1 != null) {
                params.put("ac_from2", referrerName1);
            }
        }
    }

    private void fillCommonParams() {
        addReferrers();

        // Only long-term events get a group id and an order id, and the order id is the current
        // time in milliseconds.
        if (this.params.containsKey("ac_lt")) {
            //for long term
            params.put("ac_group_id", String.valueOf(Analytics.getGroupId()));
            params.put("ac_order_id", String.valueOf(System.currentTimeMillis()));
        }

        ParamProvider paramProvider = Analytics.getParamProvider();
        if (paramProvider != null) {
            String[] keys = paramProvider.getParamKeys();
            if (keys != null && keys.length > 0) {
                for (String key : keys) {
                    if (!TextUtils.isEmpty(paramProvider.getParam(key))) {
                        // Provider values overwrite any same-named param set earlier. Empty values
                        // are skipped.
                        params.put(key, paramProvider.getParam(key));
                    }
                }
            }
        }
        long millis = System.currentTimeMillis();
        params.put("millis", String.valueOf(millis));
        // Gives the readable local time, then "|", then the raw millis, for example "2020-01-02
        // 13:04:05|1577970245000".
        params.put("time_format", DateFormat.format("yyyy-MM-dd kk:mm:ss", millis).toString() + "|" + millis);
        params.put("vn", DeviceInfo.getVersionName(AppContextProvider.getContext()));
        params.put("vc", String.valueOf(DeviceInfo.getVersionCode(AppContextProvider.getContext())));
        params.put("net", NetworkMonitor.getInstance().getNetworkType());
        params.put("session_id", UserSession.getSessionId());
        params.put("token", AuthManager.getInstance().getToken(true));
        String referrer = SharedPrefsUtil.getString("key_gp_referrer");
        params.put("referrer", referrer);

        String summary = buildSummary();
        EasyFragmentLogger.logInfo("logCommit->>>" + summary);
        ConsoleLog.log(Log.DEBUG, summary);
    }

    /**
     * Serialized row format. Each pair is written as key=value followed by a backtick. Params come
     * before extras, and the order within each map is not defined.
     */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            b.append(entry.getKey()).append("=").append(entry.getValue()).append("`");
        }
        if (extras.size() > 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                b.append(entry.getKey()).append("=").append(entry.getValue()).append("`");
            }
        }
        return b.toString();
    }

    /**
     * Log-only digest containing the action, sub-category, label and all extras.
     */
    private String buildSummary() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (key.equals("ac_label") || key.equals("ac_action") || key.equals("ac_sub_ct")) {
                b.append(entry.getKey()).append("=").append(String.valueOf(entry.getValue())).append("`");
            }
        }
        if (extras.size() > 0) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                b.append(entry.getKey()).append("=").append(entry.getValue()).append("`");
            }
        }
        return b.toString();
    }
}
