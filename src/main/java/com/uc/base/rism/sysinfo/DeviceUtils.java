/*
 * Provides lenient number parsing, a Google account lookup guarded by a permission check, and that
 * permission check itself.
 */
package com.uc.base.rism.sysinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class DeviceUtils {

    /**
     * Null or malformed input yields 0, which DailyStatStore relies on for missing timestamps.
     */
    static public long parseLong(String value) {
        long result = 0;
        try {
            result = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Failure codes: 1 when the permission is missing, 2 when an exception is thrown (detail is
     * its message), 3 when no accounts exist. Success carries the account count and the first
     * account's name.
     */
    static public AccountResult getGoogleAccount(Context context) {
        AccountResult result = null;
        try {
            context = context.getApplicationContext();
            if (!hasPermission(context, "android.permission.GET_ACCOUNTS")) {
                result = new AccountResult(false, 1, "no permission");
            } else {
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    result = new AccountResult(true, accounts.length, accounts[0].name);
                } else {
                    result = new AccountResult(false, 3, "empty");
                }
            }
        } catch (Exception e) {
            result = new AccountResult(false, 2, e.getMessage());
        }
        return result;
    }

    static public boolean hasPermission(Context context, String permission) {
        return context != null
                && !TextUtils.isEmpty(permission)
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == 0;
    }
}
