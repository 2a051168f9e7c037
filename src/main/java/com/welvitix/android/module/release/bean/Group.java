/*
 * Models one expandable list section: data items plus optional header and footer rows, where a
 * collapsed section shows at most minSize data items. size() counts the visible rows and get()
 * maps a visible row index onto header, data or footer.
 */
package com.welvitix.android.module.release.bean;

import java.util.ArrayList;
import java.util.Collection;

public class Group<T> {
    private boolean expanded;
    private T header;
    private T footer;
    /**
     * Number of data items shown while collapsed; size() takes the smaller of this and the data
     * count.
     */
    private int minSize = 2;

    private ArrayList<T> datas = new ArrayList<>();

    public Group(boolean expand) {
        this.expanded = expand;
    }


    public void setHeader(T header) {
        this.header = header;
    }

    public void setFooter(T footer) {
        this.footer = footer;
    }

    public void toggle() {
        this.expanded = expanded ? false : true;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int minSize() {
        return minSize;
    }

    /**
     * The footer is tested first, so the last visible row is always the footer when one is set.
     * For example, a collapsed group with a header, a footer and 5 items has size 4: index 0 is
     * the header, indexes 1 and 2 are datas 0 and 1, and index 3 is the footer.
     */
    public T get(int index) {
        if (this.footer != null && index == size() - 1) {
            return this.footer;
        }
        if (this.header != null) {
            if (index == 0) {
                return this.header;
            }
            --index;
        }
        return datas.get(index);
    }

    public boolean add(T item) {
        return datas.add(item);
    }

    public boolean addAll(Collection<? extends T> c) {
        return datas.addAll(c);
    }

    public int dataSize() {
        return datas.size();
    }

    public int size() {
        int size;

        if (expanded) {
            size = datas.size()
                    + (this.header == null ? 0 : 1)
                    + (this.footer == null ? 0 : 1);
        } else {
            size = Math.min(datas.size(), minSize) +
                    (this.header == null ? 0 : 1)
                    + (this.footer == null ? 0 : 1);
        }
        return size;
    }


    public boolean remove(Object object) {
        return datas.remove(object);
    }

    public boolean removeAll(Collection<?> collection) {
        return datas.removeAll(collection);
    }


    /**
     * Returns the backing list itself, so changes made through it alter what size() and get() see.
     */
    public ArrayList<T> dataList() {
        return datas;
    }

}
