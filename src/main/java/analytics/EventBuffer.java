package analytics;

import java.util.ArrayList;
import java.util.List;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

/**
 * In-memory sink that flushes automatically once 50 events are pending.
 */
public class EventBuffer implements EventSink {

    private List<EventBuilder> pending;
    private static final int FLUSH_COUNT = 50;

    public EventBuffer() {
        pending = new ArrayList<>(FLUSH_COUNT);
    }

    @Override
    public void add(EventBuilder event) {
        synchronized (this) {
            pending.add(event);
            if (pending.size() < FLUSH_COUNT) {
                return;
            }
        }
        // Stored under the lock Analytics.flush holds and uploadPending loads under, so no row is
        // stored with a time before an upload's snapshot after that snapshot is taken.
        synchronized (Analytics.class) {
            flush();
        }
    }

    @Override
    public void flush() {
        EasyFragmentLogger.logInfo("flush222");
        List<EventBuilder> events;
        synchronized (this) {
            if (pending.size() == 0) {
                return;
            }
            // Swaps in a new list under the lock, so slow store writes happen outside it while add
            // continues.
            events = pending;
            pending = new ArrayList<>(FLUSH_COUNT);
        }
        long ts = System.currentTimeMillis();
        EventStore store = Analytics.getStore();
        int i = 0;
        for (EventBuilder event : events) {
            String row = event.toString();
            // Caps the write at FLUSH_COUNT rows. Any events past 50 are discarded and not
            // written.
            if (++i > FLUSH_COUNT) {
                break;
            }
            store.saveEvent(ts, row);
        }
        EasyFragmentLogger.logInfo("aclog#cache#flush size " + events.size());
    }
}
