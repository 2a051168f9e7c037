package analytics;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.welvitix.android.lib.auth.AuthManager;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.lib.util.ThreadPools;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import java.util.HashMap;
import java.util.List;

/**
 * Static entry point for the analytics pipeline. Every accessor returns null until init has run,
 * so callers must tolerate a missing sink, store, uploader or provider.
 */
public class Analytics {
    private static Components components = null;

    private static long groupId = 0l;

    /**
     * Replaces all four components at once. Calling init again discards the previous set.
     */
    public static void init(EventSink sink, EventStore store, Uploader uploader, ParamProvider paramProvider) {
        components = new Components(sink, store, uploader, paramProvider);
    }

    public static EventBuilder newEvent(String action) {
        return EventBuilder.create(action);
    }

    /**
     * Holds the class lock while the sink writes to the store, so uploadPending cannot read rows
     * halfway through a flush. Any failure is logged rather than thrown to the caller.
     */
    public static void flush() {
        long start = System.currentTimeMillis();
        try {
            EventSink sink = getSink();
            if (sink != null) {
                synchronized (Analytics.class) {
                    sink.flush();
                }
            }
        } catch (Throwable e) {
            EasyFragmentLogger.logError(e);
        }
    }

    public static void uploadAsync() {
        ThreadPools.threadPool.execute(Analytics::uploadPending);
    }

    /**
     * Runs on the calling thread. Returns early if init has not run, but assumes a non-null store
     * once an uploader exists.
     */
    public static void uploadPending() {
        final Uploader uploader = getUploader();
        if (uploader == null) return;
        final EventStore store = getStore();
        final long now = System.currentTimeMillis();
        // drop events older than seven days
        store.deleteBefore(now - 604800000L);
        List<byte[]> rows;
        // Same lock as flush, so the loaded rows form a consistent snapshot.
        synchronized (Analytics.class) {
            rows = store.loadEvents(now);
        }
        if (ListUtils.isEmpty(rows)) return;
        final JsonArray content = new JsonArray();
        for (byte[] row : rows) {
            // Rows are encrypted one by one. A row whose encryption comes back empty is skipped
            // and is not uploaded.
            String encryptedEvent = AuthManager.getInstance().encrypt(new String(row));
            if (!TextUtils.isEmpty(encryptedEvent)) {
                content.add(encryptedEvent);
            }
        }
        // If every row failed to encrypt, nothing is uploaded and nothing is deleted.
        if (content.size() == 0) return;
        EasyFragmentLogger.logInfo("trigerUpload content: " + content.toString());
        uploader.upload(content, new UploadCallback() {
            @Override
            public void onSuccess() {
                // Deletes using the snapshot time taken before loading, so events saved during the
                // upload are kept for the next run.
                store.deleteBefore(now);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the rows stay stored and are retried on the next upload, until they
                // age past seven days.
                EasyFragmentLogger.logError(e);
            }
        });
    }

    public static void setGroupId(long groupId) {
        Analytics.groupId = groupId;
    }

    public static long getGroupId() {
        return groupId;
    }

    public static EventSink getSink() {
        return components == null ? null : components.getSink();
    }

    public static EventStore getStore() {
        return components == null ? null : components.getStore();
    }

    public static Uploader getUploader() {
        return components == null ? null : components.getUploader();
    }

    public static ParamProvider getParamProvider() {
        return components == null ? null : components.getParamProvider();
    }

    /**
     * Null or empty page names are ignored entirely. No event is sent and the page is not
     * recorded.
     */
    public static void trackPageView(@Nullable String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            // The event is sent before the page is recorded, so its referrers are the pages before
            // this one, not this page itself.
            newEvent("pv").setSubCategory(pageName).setLongTerm().send();
            PageTracker.getInstance().recordPage(pageName);
        }
    }

    public static void trackPageViewWithSource(@Nullable String pageName, String source) {
        if (!TextUtils.isEmpty(pageName)) {
            newEvent("pv").setSubCategory(pageName).setFrom(pageName, source).setLongTerm().send();
            PageTracker.getInstance().recordPageWithSource(pageName, source);
        }
    }

    public static void trackDau(String ac_label, String key, String value) {
        newEvent("none_dau").setSubCategory(ac_label).put(key, value).send();
    }

    public static void trackDauLabel(String ac_page, String ac_label) {
        newEvent("none_dau").setSubCategory(ac_page).setLabel(ac_label).send();
    }

    public static void trackDauWithParams(String ac_label, String ac_page, HashMap<String, Object> params) {
        newEvent("none_dau").setSubCategory(ac_page).setLabel(ac_label).putAll(params).send();
    }

    public static void trackDauWithExtra(String ac_label, String ac_page, String key, String value) {
        newEvent("none_dau").setSubCategory(ac_page).setLabel(ac_label).put(key, value).send();
    }

    public static void trackActive() {
        Analytics.newEvent("active").send();
    }
}
