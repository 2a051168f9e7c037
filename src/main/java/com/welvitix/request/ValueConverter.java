/*
 * A single-method conversion, usable as a lambda.
 */
package com.welvitix.request;

/**
 * Turns a value of one type into another, e.g. request parameters into the text that is sent.
 */
public interface ValueConverter<F, T> {
    T convert(F value);
}
