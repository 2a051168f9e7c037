package analytics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Bounded FIFO that evicts the oldest items beyond its capacity. Capacity must be positive.
 */
public final class RecentQueue<E> {

    private List<E> items = new LinkedList<>();
    private int capacity;

    public RecentQueue(int capacity) {
        this.capacity = capacity;
        if (this.capacity <= 0) {
            throw new IllegalArgumentException();
        }
    }

    public synchronized void add(E item) {
        items.add(item);
        while (items.size() > capacity) {
            items.remove(0);
        }
    }

    private E getItem(int i) {
        return items != null && i >= 0 && i < items.size() ? items.get(i) : null;
    }

    /**
     * Returns at most two items, newest first. For example, with a, b, c added it returns [c, b].
     */
    public synchronized List<E> getLastTwo() {
        List<E> last = new ArrayList<>(2);
        int size = items.size();
        if (size >= 2) {
            last.add(getItem(size - 1));
            last.add(getItem(size - 2));
        } else if (size == 1) {
            last.add(getItem(size - 1));
        }
        return last;
    }
}
