/*
 * Wraps one LoginInfo in a public, non-final field that holders may reassign.
 */
package com.welvitix.android.module.community.event;

import com.welvitix.android.module.community.pojo.LoginInfo;

public class LoginInfoHolder {
    public LoginInfo loginInfo;

    public LoginInfoHolder(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
