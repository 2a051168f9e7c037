/*
 * Loads video post lists for a user or source, plus video special collections, and feeds them to
 * handleLoadListData and handleLoadThrowable. The two post list loaders parse a "posts" array off
 * the main thread, optionally put a placeholder post first, and mark each post whose publish day
 * differs from the previous one so a date title is shown. They then publish a view state and the
 * list on the main thread. getVideoSpecialsList instead wraps each post in a ListItem whose type
 * depends on the special's sourceType, and posts a state telling the screen which layout applies.
 */
package com.welvitix.android.module.community.vm;

import android.text.TextUtils;

import okhttp3.RequestBody;

import com.google.gson.reflect.TypeToken;
import com.welvitix.android.common.manager.ListDataHelper;
import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.stat.internal.util2.DateUtils;
import com.welvitix.android.lib.stat.internal.util2.ListUtils;
import com.welvitix.android.module.community.pojo.VideoSpecials;
import com.welvitix.android.module.community.pojo.base.ListItem;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.ApiService2;
import com.welvitix.android.support.api.JsonResponses;
import com.welvitix.android.support.api.RequestFactory;
import com.welvitix.android.support.report.ViewStateFactory;

import java.util.ArrayList;
import java.util.List;

public class VideoViewModel extends BaseViewModel {

    public static final String MODE_HOT = "hottest";
    public static final String MODE_LAS = "lastest";

    public static final String VIEW_AVATAR = "view_avatar";
    public static final String BIND_VIEW_STATE = "bind_view_state";
    /**
     * State keys posted by convertVideoSpecials2ListItems: KOL for sourceType 9, NORMAL or
     * NORMAL_WITH_BANNER for sourceType 1 on page 1.
     */
    public static final String IO_VIDEO_SPECIALS_NORMAL = "io_video_specials_normal";
    public static final String IO_VIDEO_SPECIALS_NORMAL_WITH_BANNER = "io_video_specials_normal_with_banner";
    public static final String IO_VIDEO_SPECIALS_KOL = "io_video_specials_kol";


    private VideoSpecials mVideoSpecials;

    /**
     * Loads one page of posts for id; page and isRefresh are passed to the paging helpers, and
     * isUserHome only matters on page 1.
     */
    public void requestVideoList(long id, int page, boolean isRefresh, boolean isUserHome) {
        setState("io_start");

        RequestBody body = RequestFactory.pageUidRequest(page, id);
        ApiManager.getApiService()
                .fetchVideoList(body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(JsonResponses.<List<VideoPost>>parseList("posts", new TypeToken<List<VideoPost>>() {
                }.getType()))
                .doOnNext(list -> {
                    // On page 1 of a user home list with at least one post, a placeholder post
                    // with postId -5 is put first, which shifts every real post by one index.
                    if (1 == page && isUserHome && !list.isEmpty()) {
                        VideoPost videoPost = new VideoPost();
                        videoPost.postId = -5;
                        list.add(0, videoPost);
                    }
                    for (int index = 0; index < list.size(); index++) {//与前一条不是同一天时显示标题
                        // The placeholder takes part in the comparison too, so the first real post
                        // is compared against the placeholder's publishTime.
                        boolean sameDayAsPrevious = isSameDay(list, index);
                        list.get(index).isShowTitle = !sameDayAsPrevious;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The view state is chosen from page and list and set before the list is
                    // handed on; on error, an error state is chosen from page and throwable
                    // instead.
                    setBindingValue(BIND_VIEW_STATE, ViewStateFactory.resolveListState(page, list));
                    handleLoadListData(page, isRefresh, list);
                    ListDataHelper.parseThirdPartyUrls(list);
                }, throwable -> {
                    setBindingValue(BIND_VIEW_STATE, ViewStateFactory.resolveErrorState(page, throwable));
                    handleLoadThrowable(page, isRefresh, throwable);
                });
    }

    /**
     * 同一天
     */
    private boolean isSameDay(List<VideoPost> dataList, int index) {
        // The first item has no predecessor, so it always shows a title; for 5 posts from two
        // days, only index 0 and the first post of the second day get isShowTitle true.
        if (index == 0) {
            return false;
        }
        return DateUtils.isSameDayMillis(dataList.get(index - 1).publishTime, dataList.get(index).publishTime);
    }

    /**
     * Same pipeline as requestVideoList, but the page is fetched through
     * ApiService2.fetchUserInfo, which also receives isRefresh.
     */
    public void requestHottestVideo(long id, int page, boolean isRefresh, boolean isUserHome) {
        setState("io_start");

        ApiService2.fetchUserInfo(id, page, isRefresh)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(JsonResponses.<List<VideoPost>>parseList("posts", new TypeToken<List<VideoPost>>() {
                }.getType()))
                .doOnNext(list -> {
                    if (1 == page && isUserHome && !list.isEmpty()) {
                        VideoPost videoPost = new VideoPost();
                        videoPost.postId = -5;
                        list.add(0, videoPost);
                    }
                    for (int index = 0; index < list.size(); index++) {//与前一条不是同一天时显示标题
                        boolean sameDayAsPrevious = isSameDay(list, index);
                        list.get(index).isShowTitle = !sameDayAsPrevious;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    setBindingValue(BIND_VIEW_STATE, ViewStateFactory.resolveListState(page, list));
                    handleLoadListData(page, isRefresh, list);
                    ListDataHelper.parseThirdPartyUrls(list);
                }, throwable -> {
                    setBindingValue(BIND_VIEW_STATE, ViewStateFactory.resolveErrorState(page, throwable));
                    handleLoadThrowable(page, isRefresh, throwable);
                });
    }

    /**
     * Loads a page of a video special; on page 1 its title goes to "view_toolbar_title", and each
     * page is converted to ListItems before reaching the paging helpers.
     */
    public void getVideoSpecialsList(int id, int page, boolean isRefresh) {
        setState("io_start");

        ApiService2.fetchVideoSpecials(id, page, isRefresh).subscribe(videoSpecials -> {
            if (page == 1) {
                setBindingValue("view_toolbar_title", videoSpecials.title);
            }
            handleLoadListData(page, isRefresh, convertVideoSpecials2ListItems(videoSpecials, page));
        }, throwable -> {
            handleLoadThrowable(page, isRefresh, throwable);
        });
    }

    /**
     * Maps sourceType to the item type: 9 gives -11 and also posts the avatar and
     * IO_VIDEO_SPECIALS_KOL, 1 gives -10, and any other value gives 0.
     */
    private List<ListItem> convertVideoSpecials2ListItems(VideoSpecials videoSpecials, int page) {
        List<ListItem> videoPosts = new ArrayList<>();
        int type = 0;
        if (9 == videoSpecials.sourceType) {
            setBindingValue(VIEW_AVATAR, videoSpecials.avatar);
            setState(IO_VIDEO_SPECIALS_KOL);
            type = -11;
        } else if (1 == videoSpecials.sourceType) {
            type = -10;
            // Only page 1 of a sourceType 1 special can start with a banner item of type -6 built
            // from imgUrl and title; without imgUrl the plain NORMAL state is posted.
            if (1 == page) {
                if (!TextUtils.isEmpty(videoSpecials.imgUrl)) {
                    ListItem bannerItem = new ListItem();
                    bannerItem.data = videoSpecials.imgUrl;
                    bannerItem.title = videoSpecials.title;
                    bannerItem.type = -6;
                    videoPosts.add(bannerItem);
                    setState(IO_VIDEO_SPECIALS_NORMAL_WITH_BANNER);
                } else {
                    setState(IO_VIDEO_SPECIALS_NORMAL);
                }
            }
        }

        // Null or empty posts yield just the banner, if any, or an empty list.
        if (ListUtils.isListNotEmpty(videoSpecials.posts)) {
            for (VideoPost videoPost : videoSpecials.posts) {
                ListItem item = new ListItem();
                item.data = videoPost;
                item.type = type;
                videoPosts.add(item);
            }
        }

        return videoPosts;
    }

}
