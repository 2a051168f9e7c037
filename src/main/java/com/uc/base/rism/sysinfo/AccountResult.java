/*
 * Holds the outcome of an account query. The accessors split code and detail by outcome, so the
 * side that does not apply always returns -1 or "-1".
 */
package com.uc.base.rism.sysinfo;

public class AccountResult {

    private boolean success;
    private int code;
    private String detail;

    AccountResult(boolean success, int code, String detail) {
        this.success = success;
        this.code = code;
        this.detail = detail;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        // On success the code carries the account count set by DeviceUtils.getGoogleAccount.
        return success ? code : -1;
    }

    public String getDetail() {
        return success ? detail : "-1";
    }

    public int getFailCode() {
        return success ? -1 : code;
    }

    public String getFailDetail() {
        return success ? "-1" : detail;
    }
}
