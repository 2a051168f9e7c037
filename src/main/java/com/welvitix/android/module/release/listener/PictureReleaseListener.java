/*
 * Singleton listener that registers itself with ReleaseListenerDispatcher when first created and
 * turns release events into UI. Progress updates the status-bar notification; failure shows a
 * warning toast and the notification's error state; success shows an info toast, opens the finish
 * page with the created post and switches the notification to finished. Registration happens in
 * the constructor, so events reach it only after getInstance has been called once.
 */
package com.welvitix.android.module.release.listener;

import android.content.Context;

import com.welvitix.R;
import com.welvitix.android.common.ui.CustomToast;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.release.PictureReleaseManager;
import com.welvitix.android.module.release.notification.ReleaseNotificationManager;
import com.welvitix.android.module.release.bean.PicturePost;
import com.welvitix.android.module.release.bean.ReleaseInfo;
import com.welvitix.android.module.release.view.PictureReleaseFinishView;

/**
 * 图片发布状态监听
 */

public class PictureReleaseListener implements PictureReleaseManager.ReleaseStatusListener {
    /**
     * Created by the first getInstance call under a class-level lock.
     */
    private static PictureReleaseListener instance = null;
    /**
     * Application context from AppContextProvider, used for string lookups and toasts.
     */
    private Context context;

    public static PictureReleaseListener getInstance() {
        if (instance == null) {
            synchronized (PictureReleaseListener.class) {
                if (instance == null) {
                    instance = new PictureReleaseListener();
                }
            }
        }

        return instance;
    }

    /**
     * Constructing the instance registers it, and the dispatcher ignores a second add of the same
     * listener.
     */
    private PictureReleaseListener() {
        context = AppContextProvider.getContext();
        registerListener();
    }

    private void registerListener() {
        ReleaseListenerDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onProgress(ReleaseInfo releaseInfo, int progress, int maxProgress) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("releaseInfo = %s, process = %d,maxProgress = %d", releaseInfo.uniqueId, progress, maxProgress);
        // Only changes a notification that showNotification has already cached; otherwise nothing
        // visible happens.
        ReleaseNotificationManager.getInstance().updateProgress(releaseInfo, progress, maxProgress);
    }

    @Override
    public void onFailure(ReleaseInfo releaseInfo, int errorCode, String msg) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.error("releaseInfo = %s, code = %d,msg = %s", releaseInfo.uniqueId, errorCode, msg);
        // The toast comes first, then the notification switches to the error layout with its
        // continue button.
        CustomToast.showWarningToast(context, context.getString(R.string.picture_release_fail));
        ReleaseNotificationManager.getInstance().showError(releaseInfo);
    }

    @Override
    public void onSuccess(ReleaseInfo releaseInfo) {
        net.neevek.android.lib.easyfragment.log.EasyFragmentLogger.debug("releaseInfo = %s", releaseInfo.uniqueId);
        CustomToast.showInfoToast(context, context.getString(R.string.picture_release_success));
        // mPicturePost was stored by setPicturePost before dispatchComplete ran, so it is set by
        // the time success arrives.
        showSuccessDialog(releaseInfo.mReleaseResultInfo.mPicturePost);
        ReleaseNotificationManager.getInstance().showFinish(releaseInfo);
    }

    private void showSuccessDialog(PicturePost picturePost) {
        // Builder texts come from string resources, and CommunityNavigator opens the finish view
        // with them and the post.
        PictureReleaseFinishView.Builder builder = new PictureReleaseFinishView.Builder().
                setTitle(context.getString(R.string.picture_release_success_dialog)).
                setOkText(context.getString(R.string.picture_release_dialog_ok)).
                setCancelText(context.getString(R.string.picture_release_dialog_cancel));
        CommunityNavigator.openPictureReleaseFinish(builder, picturePost);
    }
}
