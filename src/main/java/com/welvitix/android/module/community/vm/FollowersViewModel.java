/*
 * Loads paged follower and following lists for a user and toggles the follow state of one listed
 * user. Both list requests pass their page to the base class's paging handlers, under the fields
 * "fansList" and "followList". handleFollow then edits the item in the list bound under the shared
 * simple-list key.
 */
package com.welvitix.android.module.community.vm;

import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.pojo.FollowersInfo;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.functions.Consumer;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

import okhttp3.RequestBody;

import java.util.List;

public class FollowersViewModel extends BaseViewModel {

    public void requestFollower(long uid, final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        RequestBody body = RequestFactory.pageUidRequest(pageIndex, uid);
        ApiManager.getApiService().fetchFans(body)
                .compose(JsonResponses.<List<FollowersInfo>>parseList("fansList", new TypeToken<List<FollowersInfo>>() {
                }.getType()))
                .subscribe(new Consumer<List<FollowersInfo>>() {
                    @Override
                    public void accept(List<FollowersInfo> followersInfos) throws Exception {
                        handleLoadListData(pageIndex, isRefresh, followersInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleLoadThrowable(pageIndex, isRefresh, throwable);
                    }
                });
    }

    /**
     * Sends a follow change for a user and writes the follow type returned by the server onto the
     * user at the given position in the bound list. The position must still refer to the same item
     * when the response arrives. The list is rebound afterwards and success is signalled.
     */
    public void handleFollow(long uid, int followType, final int mFollowersPosition) {
        RequestBody requestBody= RequestFactory.statusRequest(uid, followType);
        ApiManager.getApiService().followUser(requestBody)
                .compose(JsonResponses.<Integer>getFollowType())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer followType) throws Exception {
                        List<FollowersInfo> list = (List<FollowersInfo>) getBindingValue("bind_key_simple_list_data");
                        FollowersInfo followersInfo = list.get(mFollowersPosition);
                        followersInfo.getUser().followType = followType;
                        // The same object is set back and the list is rebound, so observers of the
                        // binding key are notified of the change.
                        list.set(mFollowersPosition, followersInfo);
                        setBindingValue("bind_key_simple_list_data", list);
                        setState("io_success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // The fail state is set first. The throwable is logged only when it is
                        // non-null.
                        setState("io_fail");
                        if (throwable != null) {
                            EasyFragmentLogger.error(throwable);
                        }
                    }
                });

    }

    /**
     * Same paging flow as requestFollower, reading the "followList" field of the following
     * endpoint.
     */
    public void requestFollowing(long uid, final int pageIndex, final boolean isRefresh) {
        setState("io_start");
        RequestBody requestBody = RequestFactory.pageUidRequest(pageIndex, uid);
        ApiManager.getApiService().fetchFollowing(requestBody)
                .compose(JsonResponses.<List<FollowersInfo>>parseList("followList", new TypeToken<List<FollowersInfo>>() {
                }.getType()))
                .subscribe(new Consumer<List<FollowersInfo>>() {
                    @Override
                    public void accept(List<FollowersInfo> followingInfos) throws Exception {
                        handleLoadListData(pageIndex, isRefresh, followingInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleLoadThrowable(pageIndex, isRefresh, throwable);
                    }
                });
    }
}
