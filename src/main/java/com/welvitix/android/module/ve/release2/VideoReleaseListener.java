/*
 * Turns release events into feedback for the user: a log line, a toast built from a string
 * resource, and an update to the release notification. The single instance registers itself with
 * ListenerRegistry when it is first built, so it receives release events only after getInstance
 * has been called once. Because the constructor runs once, it is registered once.
 */
package com.welvitix.android.module.ve.release2;

import android.content.Context;

import com.welvitix.R;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.common.manager.UnreadMessageManager;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.module.ve.release.internal.pojo.VideoReleaseInfo;
import com.welvitix.android.module.ve.release.notification.ReleaseNotifier;

import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

public class VideoReleaseListener implements VideoReleaseManager.ReleaseListener {
    /**
     * Context from AppContextProvider, taken once when the instance is built; it is used for
     * string resources and toasts.
     */
    private Context context = AppContextProvider.getContext();
    private static VideoReleaseListener instance = null;

    private VideoReleaseListener() {
        register();
    }

    public static VideoReleaseListener getInstance() {
        if (instance == null) {
            synchronized (VideoReleaseListener.class) {
                if (instance == null) {
                    instance = new VideoReleaseListener();
                }
            }
        }
        return instance;
    }

    private void register() {
        ListenerRegistry.getInstance().addListener(this);
    }

    @Override
    public void onProgress(VideoReleaseInfo videoReleaseInfo, int process, int maxProgress) {
        EasyFragmentLogger.debug("videoReleaseInfo = %s, process = %d,maxProgress = %d",
                videoReleaseInfo.uniqueId, process, maxProgress);
        // Only the two numbers are forwarded; which release they belong to is logged here but not
        // passed to the notifier.
        ReleaseNotifier.getInstance().updateProgress(process, maxProgress);
    }

    @Override
    public void onFail(VideoReleaseInfo videoReleaseInfo, int code, String msg) {
        EasyFragmentLogger.error("videoReleaseInfo = %s, code = %d,msg = %s",
                videoReleaseInfo.uniqueId, code, msg);
        // The failure toast uses a fixed string, so code and msg reach only the log.
        CustomToast.showWarningToast(context, context.getResources()
                .getString(R.string.video_edit_release_fail));
        ReleaseNotifier.getInstance().showErrorState(videoReleaseInfo);
    }

    @Override
    public void onSuccess(VideoReleaseInfo videoReleaseInfo) {
        EasyFragmentLogger.debug("videoReleaseInfo = %s", videoReleaseInfo.uniqueId);
        CustomToast.showInfoToast(context, context.getResources().getString(
                R.string.video_edit_release_success));
        // Opens sharing for the post that VideoReleaseManager stored in the result with
        // setVideoPost just before it posted the success event.
        VideoEditRouter.openShare(videoReleaseInfo.mVideoReleaseResultInfo.mVideoPost);
        ReleaseNotifier.getInstance().showFinishState(videoReleaseInfo);
        UnreadMessageManager.getInstance().fetchUnreadMessage();
    }
}
