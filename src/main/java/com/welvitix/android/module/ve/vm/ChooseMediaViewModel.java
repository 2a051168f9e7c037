/*
 * Loads pages of local videos or images on an IO thread and delivers them on the main thread to
 * the base view model's list-loading handlers. Each request sets io_start first. Media pages count
 * from PAGE_START, while the list handlers get that page plus one. Videos are filtered to the
 * supported ones; images are passed through as queried.
 */
package com.welvitix.android.module.ve.vm;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.MediaQuery;
import com.welvitix.android.module.community.pojo.LocalMediaInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ChooseMediaViewModel extends BaseViewModel {
    /**
     * Media queries count pages from this value, and convertMediaPage2ListPage shifts it by one
     * for the list handlers.
     */
    public static final int PAGE_START = 0;



    public void requestMediaVideo(int page, boolean refresh) {
        setState("io_start");
        MediaQuery.queryVideos(AppContextProvider.getContext(),page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapIterable((list)-> list)
                .filter((Predicate<LocalMediaInfo>) (info)-> info.isVideoSupported())
                .toList()
                .subscribe(
               localMediaInfos ->{
                   EasyFragmentLogger.debug("localMediaInfos size %d", localMediaInfos.size());
                   handleLoadListData(convertMediaPage2ListPage(page), refresh, localMediaInfos);
               },
                e->{handleLoadThrowable(convertMediaPage2ListPage(page), refresh, e);}
                );

    }

    public void requestMediaImages(int page, boolean refresh) {
        EasyFragmentLogger.debug("requestData page = %d", page);
        setState("io_start");
        MediaQuery.queryImages(AppContextProvider.getContext(),page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<LocalMediaInfo>>() {
                    @Override
                    public void accept(List<LocalMediaInfo> localMediaInfos) throws Exception {

                    }
                })
                .subscribe((Consumer<List<LocalMediaInfo>>) localMediaInfos ->{
                    EasyFragmentLogger.debug("localMediaInfos size %d", localMediaInfos.size());
                    handleLoadListData(convertMediaPage2ListPage(page), refresh, localMediaInfos);
                },
                e->{handleLoadThrowable(convertMediaPage2ListPage(page), refresh, e);}
                );
    }

    /**
     * Maps a zero-based media page to the page the list handlers use, e.g. 0 becomes 1.
     */
    private int convertMediaPage2ListPage(int page) {
        return page + 1;
    }
}
