package analytics;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.List;

/**
 * Singleton that remembers the last five recorded pages. It feeds referrers to EventBuilder.
 */
public class PageTracker {

    private static PageTracker instance;
    private RecentQueue<String> recentPages = new RecentQueue<>(5);

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        if (instance == null) {
            synchronized (PageTracker.class) {
                if (instance == null) {
                    instance = new PageTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Records "page-source", or whichever part is non-empty. Does nothing if both are empty.
     */
    public void recordPageWithSource(@Nullable String pageName, @Nullable String source) {
        StringBuilder b = new StringBuilder();
        if (!TextUtils.isEmpty(pageName)) {
            b.append(pageName);
        }
        if (!TextUtils.isEmpty(source)) {
            if (b.length() > 0) {
                b.append("-");
            }
            b.append(source);
        }
        if (b.length() > 0) {
            recordPage(b.toString());
        }
    }

    public void recordPage(String pageName) {
        if (!TextUtils.isEmpty(pageName)) {
            recentPages.add(pageName);
        }
    }

    public List<String> getRecentPages() {
        return recentPages.getLastTwo();
    }
}
