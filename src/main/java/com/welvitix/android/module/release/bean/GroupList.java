/*
 * Presents several Group sections as one flat List for row-by-row access. Groups are kept in the
 * order added, size() sums their visible row counts, and get(int) walks the groups to find the one
 * that owns a row. Additions and removals go to the most recently added group, and groups can also
 * be fetched by a string flag. Most other List operations throw IllegalStateException.
 */
package com.welvitix.android.module.release.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class GroupList<T> implements List<T> {
    /**
     * Groups in display order; get and size walk this list from front to back.
     */
    private List<Group<T>> delegate = new ArrayList<>(3);
    /**
     * Lookup by flag. A repeated flag appends the group to the order again, while the map keeps
     * only the newer group.
     */
    private Map<String, Group<T>> groupMap = new HashMap<>(3);

    public void addGroup(String flag, Group<T> group) {
        delegate.add(group);
        groupMap.put(flag, group);
    }

    public Group getGroup(String flag) {
        return groupMap.get(flag);
    }

    /**
     * Counts visible rows, so a collapsed group contributes its trimmed size rather than
     * dataSize().
     */
    @Override
    public int size() {
        int size = 0;
        for (int i = 0; i < delegate.size(); i++) {
            Group group = delegate.get(i);
            size += group.size();
        }
        return size;
    }

    /**
     * True only when no group shows any header, footer or data row.
     */
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * Acts only on the last added group and returns false when there are no groups, like add,
     * addAll and removeAll.
     */
    @Override
    public boolean remove(Object o) {
        return delegate.isEmpty() ? false : delegate.get(delegate.size() - 1).remove(o);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean addAll(@NonNull Collection<? extends T> c) {
        return delegate.isEmpty() ? false : delegate.get(delegate.size() - 1).addAll(c);
    }

    @Override
    public boolean addAll(int index, @NonNull Collection<? extends T> c) {
        throw new IllegalStateException("not support");
    }

    @Override
    public boolean containsAll(@NonNull Collection<?> c) {
        throw new IllegalStateException("not support");
    }

    @Override
    public boolean contains(Object object) {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public Iterator<T> iterator() {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public Object[] toArray() {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public <T1> T1[] toArray(@NonNull T1[] a) {
        throw new IllegalStateException("not support");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean removeAll(@NonNull Collection<?> c) {
        return delegate.isEmpty() ? false : delegate.get(delegate.size() - 1).removeAll(c);
    }

    @Override
    public boolean retainAll(@NonNull Collection<?> c) {
        throw new IllegalStateException("not support");
    }

    @Override
    public void clear() {
        throw new IllegalStateException("not support");
    }

    @Override
    public T set(int index, T element) {
        throw new IllegalStateException("not support");
    }

    /**
     * Subtracts each group's visible size until the index falls inside one group. For example,
     * with sizes 3 and 4, index 5 becomes row 2 of the second group. An index beyond the total
     * returns null instead of throwing.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T get(int index) {
        for (int i = 0; i < delegate.size(); i++) {
            Group group = delegate.get(i);
            if (index < group.size()) {
                return (T) group.get(index);
            } else {
                index -= group.size();
            }
        }
        return null;
    }

    @Override
    public void add(int index, T element) {
        throw new IllegalStateException("not support");
    }

    /**
     * Appends to the last added group and returns false when no group exists yet, so addGroup must
     * be called first.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean add(T item) {
        return delegate.isEmpty() ? false : delegate.get(delegate.size() - 1).add(item);
    }

    @Override
    public T remove(int index) {
        throw new IllegalStateException("not support");
    }

    @Override
    public int indexOf(Object object) {
        throw new IllegalStateException("not support");
    }

    @Override
    public int lastIndexOf(Object object) {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator() {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public ListIterator<T> listIterator(int index) {
        throw new IllegalStateException("not support");
    }

    @NonNull
    @Override
    public List<T> subList(int start, int end) {
        throw new IllegalStateException("not support");
    }
}
