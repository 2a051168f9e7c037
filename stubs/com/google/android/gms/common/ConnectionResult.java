// Stands for Google Play services' ConnectionResult (com.google.android.gms.common), a sign-in
// service's client library that cannot be had here: the outcome of reaching the services.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + errorCode + "}";
    }
}
