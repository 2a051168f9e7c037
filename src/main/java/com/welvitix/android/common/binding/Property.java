/*
 * Holds a value of type T that can be backed by optional getter and setter callbacks. setValue
 * passes the value through the setter before caching it, and getValue refreshes the cache from the
 * getter when one is set.
 */
package com.welvitix.android.common.binding;

public class Property<T> {
    private Getter<T> getter;
    private Setter<T> setter;
    private T value;

    public Property() {
        this(null, null, null);
    }

    public Property(T value, Getter<T> getter, Setter<T> setter) {
        this.value = value;
        this.getter = getter;
        this.setter = setter;
    }

    public void setSetter(Setter<T> setter) {
        this.setter = setter;
    }

    public void setGetter(Getter<T> getter) {
        this.getter = getter;
    }

    public void setValue(T value) {
        // The setter runs before the cache is updated, so if it throws, the cached value keeps its
        // old content.
        if (setter != null) {
            setter.set(value);
        }
        this.value = value;
    }

    public T getValue() {
        if (getter != null) {
            value = getter.get();
        }

        return value;
    }

    public interface Getter<T> {
        T get();
    }

    public interface Setter<T> {
        void set(T value);
    }
}
