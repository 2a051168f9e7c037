/*
 * Loads a page of picture posts. The request body is built from the page number, and the
 * picturePosts array in the response data is parsed into PicturePost objects. Each post is flagged
 * for whether it starts a new day, then the page goes to handleLoadListData. Failures are logged
 * and reported as the io_fail state.
 */
package com.welvitix.android.module.community.vm;

import okhttp3.RequestBody;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.module.release.bean.PicturePost;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.JsonParser2;
import com.welvitix.android.support.api.RequestFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class PictureViewModel extends BaseViewModel {

    public void requestPictureList(int page, boolean refresh) {
        setState("io_start");
        RequestBody body = RequestFactory.pageRequest(page);
        ApiManager.getApiService().fetchPictures(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseResponse<JsonObject>, List<PicturePost>>() {
                    @Override
                    public List<PicturePost> apply(BaseResponse<JsonObject> response) throws Exception {
                        // This parsing runs on the main thread, because observeOn comes before
                        // map.
                        JsonObject jsonObject = response.data;
                        JsonArray jsonArray = jsonObject.getAsJsonArray("picturePosts");
                        return JsonParser2.getInstance().fromJson(jsonArray, new TypeToken<List<PicturePost>>() {
                        }.getType());
                    }
                })
                .doOnNext(new Consumer<List<PicturePost>>() {
                    @Override
                    public void accept(List<PicturePost> picturePosts) throws Exception {
                        // isShowTitle is true for the first post and for each post whose
                        // publishTime falls on a different day from the one before it. Posts on
                        // days A, A, B give true, false, true.
                        for (int i = 0; i < picturePosts.size(); i++) {
                            boolean result = isSameDay(picturePosts, i);
                            picturePosts.get(i).isShowTitle = !result;
                        }
                    }
                })
                .subscribe(new Consumer<List<PicturePost>>() {
                    @Override
                    public void accept(List<PicturePost> picturePosts) throws Exception {
                        handleLoadListData(page, refresh, picturePosts);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        EasyFragmentLogger.printError(throwable);
                        // Unlike the success path, the page and refresh values are not passed
                        // along here.
                        handleThrowableState(throwable, "io_fail");
                    }
                });
    }

    private boolean isSameDay(List<PicturePost> picturePosts, int position) {
        // The first post of each page has no predecessor, so it always shows a title, even when it
        // shares a day with the last post of the previous page.
        if (position == 0) return false;

        PicturePost lastPicturePost = picturePosts.get(position - 1);
        PicturePost picturePost = picturePosts.get(position);

        return DateUtils.isSameDayMillis(lastPicturePost.publishTime, picturePost.publishTime);
    }
}
