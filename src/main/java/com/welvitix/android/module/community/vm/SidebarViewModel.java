/*
 * Issues three sidebar requests: user info, unread messages and logout. Each builds its body with
 * RequestFactory.uidRequest(0L), runs on the io scheduler and delivers on the main thread. Each
 * sets io_start first and io_fail on error. Success states carry the parsed object or the raw
 * response as data, and the unread result is also stored in the UnreadMessageManager singleton.
 */
package com.welvitix.android.module.community.vm;

import okhttp3.RequestBody;

import com.google.gson.JsonObject;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.module.community.pojo.UnReadMessage;
import com.welvitix.android.module.community.pojo.UserInfo;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class SidebarViewModel extends BaseViewModel {

    /**
     * Success states set with the parsed object as data; logout uses the shared io_success state
     * instead.
     */
    public static final String IO_USERINFO_SUCCESS = "io_userinfo_success";
    public static final String IO_UNREAD_SUCCESS = "io_unread_success";

    public void requestUserInfo() {
        setState("io_start");
        RequestBody body = RequestFactory.uidRequest(0L);
        ApiManager.getApiService().getUserInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseResponse<JsonObject>, UserInfo>() {
                    @Override
                    public UserInfo apply(BaseResponse<JsonObject> response) throws Exception {
                        // This parsing runs on the main thread, because observeOn comes before
                        // map.
                        JsonObject jsonObject = response.data;
                        // The user object sits under a user key inside data, whereas the unread
                        // request parses the data object itself.
                        JsonObject userInfoJson = jsonObject.getAsJsonObject("user");

                        return JsonParser2.getInstance().fromJson(userInfoJson, UserInfo.class);
                    }
                })
                .subscribe(new Consumer<UserInfo>() {
                    @Override
                    public void accept(UserInfo userInfo) throws Exception {
                        // A null result is only logged and no success or failure state is set, so
                        // the last state stays io_start.
                        if (userInfo == null) {
                            EasyFragmentLogger.info("userInfo is null");
                            return;
                        }

                        setState(IO_USERINFO_SUCCESS, userInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setState("io_fail");
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }
                        EasyFragmentLogger.printError(throwable);
                    }
                });
    }

    public void requestUnReadEvent() {
        setState("io_start");
        RequestBody body = RequestFactory.uidRequest(0L);
        ApiManager.getApiService().getUnreadMessage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseResponse<JsonObject>, UnReadMessage>() {
                    @Override
                    public UnReadMessage apply(BaseResponse<JsonObject> response) throws Exception {
                        JsonObject jsonObject = response.data;

                        return JsonParser2.getInstance().fromJson(jsonObject, UnReadMessage.class);
                    }
                }).subscribe(new Consumer<UnReadMessage>() {
            @Override
            public void accept(UnReadMessage unReadMessage) throws Exception {
                // Same null handling as requestUserInfo: the manager is not touched and the state
                // stays io_start.
                if (unReadMessage == null) {
                    EasyFragmentLogger.info("unReadMessage is null");
                    return;
                }

                // The manager is updated before the state is set, so code reacting to
                // IO_UNREAD_SUCCESS can already read the new value from it.
                UnreadMessageManager.getInstance().setUnreadMessage(unReadMessage);
                setState(IO_UNREAD_SUCCESS, unReadMessage);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                setState("io_fail");
                EasyFragmentLogger.printError(throwable);
            }
        });
    }

    public void requestLoginOut() {
        setState("io_start");
        RequestBody requestBody = RequestFactory.uidRequest(0L);
        ApiManager.getApiService().logout(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse baseResponse) throws Exception {
                        if (baseResponse == null) {
                            EasyFragmentLogger.info("response is null");
                            return;
                        }

                        // The raw response is the state data. Its code is not checked here, so any
                        // non-null response counts as success.
                        setState("io_success", baseResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setState("io_fail");
                        if (throwable != null) {
                            throwable.printStackTrace();
                        }

                        // Logged through logError with the tag throwable, while the other two
                        // requests use printError.
                        EasyFragmentLogger.logError("throwable", throwable);
                    }
                });
    }
}
