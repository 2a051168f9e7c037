/*
 * Wraps a parameter value.
 */
package com.welvitix.request.param;

/**
 * One request parameter value; its text form is what converters send.
 */
public class ParamValue {

    private final Object value;

    public ParamValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // String.valueOf gives the text form; RequestParams never wraps null, because its put
        // skips null values.
        return String.valueOf(value);
    }
}
