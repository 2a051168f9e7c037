/*
 * A minimal Optional that holds either a non-null value or nothing, with one shared empty instance
 * returned by every empty() call. of(null) throws NullPointerException at construction, and get
 * throws NoSuchElementException when empty, so callers check isPresent first.
 */
package com.welvitix.android.lib.util;

import java.util.NoSuchElementException;

public class Optional<T> {
    private T value;
    private static final Optional<?> EMPTY = new Optional<>();

    private Optional() {
    }

    private Optional(T value) {
        this.value = Optional.requireNonNull(value);
    }

    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    @SuppressWarnings("unchecked")
    public static<T> Optional<T> empty() {
        // The unchecked cast cannot hand out a wrongly typed value, because EMPTY holds no value.
        Optional<T> t = (Optional<T>) EMPTY;
        return t;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }
}
