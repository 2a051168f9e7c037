/*
 * Completes a login once the profile request returns. On success it puts the login token on the
 * parsed UserInfo and wraps it in a LoginResult, marked result_success, that carries the
 * platform's current action type and id. A request failure or null data is reported as a
 * ClientErrorException instead.
 */
package com.uc.share.platform.facebook.login;

import com.uc.share.error.ClientErrorException;
import com.uc.share.action.ActionRet;
import com.uc.share.bean.UserInfo;
import com.uc.share.net.ShareRequest;

final class UserInfoResponseListener implements ShareRequest.ResponseListener {

    final FacebookLoginMethod loginMethod;

    final String token;

    UserInfoResponseListener(FacebookLoginMethod method, String token) {
        this.loginMethod = method;
        this.token = token;
    }

    @Override
    public final void onResponseFailure(Exception e, Object pObj) {
        loginMethod.platform.onError(new ClientErrorException("Facebook",
                "请求用户信息失败"));
    }

    @Override
    public final void onResponseSuccess(Object data, Object pObj, boolean pIsFormCache) {
        // The cast relies on FacebookUserInfoRequest.parseResponse, which returns a UserInfo.
        UserInfo userInfo = (UserInfo) data;
        if (userInfo != null) {
            // The token comes from the login bundle, because the profile JSON does not include it.
            userInfo.setToken(token);
            ActionRet.LoginResult result = ActionRet.LoginResult.create(
                    "Facebook",
                    loginMethod.platform.getActionType(),
                    loginMethod.platform.getActionId(),
                    "result_success",
                    userInfo);
            loginMethod.platform.onResult(result);
        } else {
            loginMethod.platform.onError(new ClientErrorException("Facebook",
                    "请求用户信息失败"));
        }
    }
}
