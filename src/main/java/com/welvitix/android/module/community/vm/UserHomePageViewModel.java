/*
 * Fetches a user's profile and sends follow actions, reporting each result through setState.
 * requestUserInfo posts "io_start", then either "io_success" with the parsed UserInfo or
 * "io_fail". handleFollowAction posts IO_FOLLOW_SUCCESS with the integer from getFollowType and
 * hands errors to handleThrowableState.
 */
package com.welvitix.android.module.community.vm;

import okhttp3.RequestBody;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;

public class UserHomePageViewModel extends BaseViewModel {

    public static final String IO_FOLLOW_SUCCESS = "io_follow_success";

    public void requestUserInfo(long uid) {
        setState("io_start");

        RequestBody uidRequestBody = RequestFactory.uidRequest(uid);
        ApiManager.getApiService().getUserInfo(uidRequestBody)
                .compose(JsonResponses.parseObject("user", UserInfo.class))
                .subscribe(userInfo -> {
                    // A missing "user" object is turned into an error, so it reaches the failure
                    // branch instead of a success carrying null.
                    if (userInfo == null) {
                        throw new Exception("userInfo is null");
                    }
                    setState("io_success", userInfo);
                }, throwable -> {
                    setState("io_fail");
                    net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.logThrowable(throwable);
                });
    }

    public void handleFollowAction(long uid, int type) {
        RequestBody followBody = RequestFactory.statusRequest(uid, type);
        ApiManager.getApiService().followUser(followBody)
                .compose(JsonResponses.getFollowType())
                .subscribe(integer -> setState(IO_FOLLOW_SUCCESS, integer), throwable -> handleThrowableState(throwable, "io_fail"));
    }
}
