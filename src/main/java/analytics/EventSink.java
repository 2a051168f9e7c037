package analytics;

/**
 * Receives built events and persists them when flushed.
 */
public interface EventSink {
    void add(EventBuilder event);
    void flush();
}
