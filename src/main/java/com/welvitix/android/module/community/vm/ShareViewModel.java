/*
 * Fetches share metadata for a video post from the share service and hands it to a platform share
 * client. getShareInfo checks the post, signs its play URL and sends the request, turning a
 * non-zero response code into an ApiException. WhatsApp then goes through an image download, and
 * other platforms go straight to handleShare. The share client reports to one listener that turns
 * success, failure and cancel into states carrying a LocalShareResult. A separate helper builds
 * the stats parameters for a share event.
 */
package com.welvitix.android.module.community.vm;

import android.net.Uri;
import android.text.TextUtils;

import com.welvitix.android.common.mvvm.BaseViewModel;
import com.welvitix.android.common.pojo.BaseResponse;
import com.welvitix.android.lib.glide.GlideImageLoader;
import com.welvitix.android.module.community.pojo.LocalShareResult;
import com.welvitix.android.module.community.pojo.ShareInfo;
import com.welvitix.android.module.community.pojo.base.VideoPost;
import com.welvitix.android.support.api.ApiManager;
import com.welvitix.android.support.api.RequestFactory;
import com.welvitix.android.support.http.exception.ApiException;
import com.uc.share.bean.ShareParams;
import com.uc.share.open.OnShareActionListener;
import com.uc.share.open.ShareClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class ShareViewModel extends BaseViewModel {

    public static final String VIDEO_DETAIL_SHARE_NAME = "mediaTictac";
    public static final String VIDEO_RELEASE_SHARE_NAME = "mediaTictac_self";

    /**
     * shareType values compared by getShareInfo and handleShare. Any other value still sets
     * io_success and then starts no share.
     */
    public static final String PLATFORM_FACEBOOK = "platform_facebook";
    public static final String PLATFORM_WHATSAPP = "platform_whatsapp";
    public static final String PLATFORM_LINE = "platform_line";
    public static final String PLATFORM_TWITTER = "platform_twitter";

    /**
     * STATE_SHARE_SUCCESS, STATE_SHARE_FAIL and STATE_SHARE_CANCEL are set by mShareActionListener
     * with a LocalShareResult as data.
     */
    public static final String STATE_SHARE_START = "state_share_start";
    public static final String STATE_SHARE_SUCCESS = "state_share_success";
    public static final String STATE_SHARE_CLONE = "state_share_clone";
    public static final String STATE_SHARE_FAIL = "state_share_fail";
    public static final String STATE_SHARE_CANCEL = "state_share_cancel";

    /**
     * 获取分享信息的接口
     */
    public void getShareInfo(String shareName, VideoPost post, String shareType){

        // A missing post or an empty play URL fails at once with io_fail, before io_start is set
        // and before any request.
        if(post == null || TextUtils.isEmpty(post.playUrl)){
            setState("io_fail");
            return;
        }
        setState("io_start");
        // The play URL is sent signed and the cover URL is sent Uri.encode-d. A post without a
        // game sends an empty package name and title.
        final String signedPlayUrl = RequestFactory.signUrl(post.playUrl);;
        String packageName = post.game == null ? "" : post.game.packageName;
        String gameTitle = post.game == null ? "" : post.game.title;
        ApiManager.getShareService().fetchShareInfo(
                shareName,
                Uri.encode(post.coverPictureUrl),
                signedPlayUrl,
                String.valueOf(post.videoId),
                post.title,
                packageName,
                gameTitle,
                post.summary
        )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<BaseResponse, ObservableSource<ShareInfo>>() {

                    @Override
                    public ObservableSource<ShareInfo> apply(final BaseResponse baseResponse) throws Exception {
                        return Observable.create(new ObservableOnSubscribe() {
                            @Override
                            public void subscribe(ObservableEmitter emitter) throws Exception {

                                // Code 0 emits the data as the ShareInfo. Any other code becomes
                                // an ApiException with the code and message, which reaches the
                                // error consumer and sets io_fail.
                                if(baseResponse.code == 0){
                                    emitter.onNext(baseResponse.data);
                                    emitter.onComplete();

                                }else {
                                    emitter.onError(new ApiException(baseResponse.code,baseResponse.msg));
                                }
                            }
                        });
                    }
                })
                .subscribe(new Consumer<ShareInfo>() {
                    @Override
                    public void accept(ShareInfo shareInfo) throws Exception {
                        // WhatsApp holds back io_success until its image has been downloaded;
                        // every other type sets io_success before the share client is called.
                        if(PLATFORM_WHATSAPP.equals(shareType)){
                            handleWhatsAppShare(shareInfo);
                        }else{
                            setState("io_success");
                            handleShare(shareInfo,shareType);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setState("io_fail");
                    }
                });
    }

    private void handleShare(ShareInfo shareInfo,String shareType){
        if(PLATFORM_FACEBOOK.equals(shareType)){
            // Facebook shares a link with the description and small image. Line and WhatsApp share
            // text, and Twitter shares text with the big image. Each uses its own platform URL
            // from shareUrls.
            ShareClient.doFacebookShareLink(shareInfo.shareDescription ,shareInfo.smallImg ,shareInfo.shareUrls.facebook , mShareActionListener);
        }else if(PLATFORM_LINE.equals(shareType)){

            ShareClient.doLineShareText(getShareText(shareInfo,shareInfo.shareUrls.line), mShareActionListener);
        }else if(PLATFORM_TWITTER.equals(shareType)){
            ShareClient.doTwitterShareImg(getShareText(shareInfo,shareInfo.shareUrls.twitter), shareInfo.bigImg, mShareActionListener);
        }else if(PLATFORM_WHATSAPP.equals(shareType)){
            ShareClient.doWhatsappShareText(getShareText(shareInfo,shareInfo.shareUrls.whatsapp) ,mShareActionListener);
        }
    }

    /**
     * Joins a non-empty title, description and URL with single spaces. Title Cool clip,
     * description Watch this and URL U give Cool clip Watch this U. With an empty URL, a trailing
     * space is left after the description.
     */
    private String getShareText(ShareInfo shareInfo , String url){
        StringBuilder builder=new StringBuilder();
        if(!TextUtils.isEmpty(shareInfo.title)){
            builder.append(shareInfo.title).append(" ");
        }
        if(!TextUtils.isEmpty(shareInfo.shareDescription)){
            builder.append(shareInfo.shareDescription).append(" ");
        }
        if(!TextUtils.isEmpty(url)){
            builder.append(url);
        }
        return builder.toString();
    }


    /**
     * A single listener passed to every ShareClient call in this class, so all platforms report
     * through the same three states.
     */
    private OnShareActionListener<ShareParams> mShareActionListener=new OnShareActionListener<ShareParams>() {
        @Override
        public void onSuccess(String platformName, Object object) {
            EasyFragmentLogger.debug("platformName = "+platformName+",Object = "+object);
            setState(STATE_SHARE_SUCCESS,LocalShareResult.createSuccessShareResult(platformName));
        }

        @Override
        public void onFailed(String platformName, int errorCode, String reason) {
            EasyFragmentLogger.debug("platformName = %s,errorCode = %d,errorMsg = %s",platformName,errorCode,reason);
            setState(STATE_SHARE_FAIL,LocalShareResult.createFailureShareResult(platformName,errorCode,reason));
        }

        @Override
        public void onCancel(String platformName) {
            EasyFragmentLogger.debug("platformName = %s",platformName);
            setState(STATE_SHARE_CANCEL,LocalShareResult.createCancelShareResult(platformName));
        }
    };

    private void handleWhatsAppShare(final ShareInfo shareInfo){
        // The big image is downloaded to a local path on the io scheduler, and the share using
        // that path is started on the main thread. A failed download sets io_fail and no share
        // starts.
        GlideImageLoader.getInstance().downloadToPath(shareInfo.bigImg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String localPath) throws Exception {
                        ShareClient.doWhatsappShareLocalImg(getShareText(shareInfo,shareInfo.shareUrls.whatsapp), localPath, mShareActionListener);
                        // Set right after the share call; the share's own outcome is reported
                        // separately through mShareActionListener.
                        setState("io_success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        setState("io_fail");
                    }
                });
    }


    /**
     * Example: fromPager video_detail with shareType platform_line gives share_platform
     * platform_line, section video_detail_share and ac_sub_ct video_detail.
     */
    public HashMap<String,String> getShareStatParams(String fromPager,String shareType){
        HashMap<String,String> extrasMaps = new HashMap<>();

        extrasMaps.put("share_platform", shareType);
        extrasMaps.put("section", fromPager + "_share");
        extrasMaps.put("ac_sub_ct", fromPager);
        return extrasMaps;
    }

}
