package analytics;

import java.util.List;

/**
 * Persists serialized rows keyed by timestamp in milliseconds.
 */
public interface EventStore {
    void saveEvent(long ts, String row);
    int deleteBefore(long ts);
    List<byte[]> loadEvents(long maxTs);
}
