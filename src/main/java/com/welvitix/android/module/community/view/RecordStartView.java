/*
 * Shows the screen-recording entry sheet, which can start a recording, pick media to edit, or pick
 * pictures to publish. getArgs reads the optional source-rect animation info, and initActions
 * wires the clicks. When that info is present, initActions also starts a float-in animation of the
 * background card on the first pre-draw. Tapping record runs startRecord, a chain of checks that
 * ends at the overlay permission page, the float guide, an audio permission request or the game
 * chooser. The permission callbacks below close that loop. Back either dismisses the running
 * animator or hides the view directly.
 */
package com.welvitix.android.module.community.view;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pp.xfw.ManufacturerUtil;
import com.pp.windowmanager.WindowManagerCompat;
import com.welvitix.R;
import com.welvitix.android.common.manager.ActionDispatcher;
import com.welvitix.android.common.mvvm.SimpleBaseView;
import com.welvitix.android.common.ui.animation.FloatAnimator;
import com.welvitix.android.lib.stat.page.StatTags;
import com.welvitix.android.lib.util.AppContextProvider;
import com.welvitix.android.lib.util.DrawableUtil;
import com.welvitix.android.lib.util.ScreenUtil;
import com.welvitix.android.lib.util.ToastUtils;
import com.welvitix.android.module.community.navigation.CommunityNavigator;
import com.welvitix.android.module.community.pojo.AnimationInfo;
import com.welvitix.android.module.community.vm.CommunityViewModel;
import com.welvitix.android.module.ve.navigation.VideoEditRouter;
import com.welvitix.android.support.record.RecordController;
import com.welvitix.android.support.record.floatwindow.FloatWindowManager;

import net.neevek.android.lib.easyfragment.annotation.BindViewId;
import net.neevek.android.lib.easyfragment.annotation.DialogLayout;
import net.neevek.android.lib.easyfragment.log.EasyFragmentLogger;

@DialogLayout(R.layout.fragment_record_start)
public class RecordStartView extends SimpleBaseView<CommunityViewModel> {
    /**
     * Assigned only in initData and never refreshed, so a grant made later leaves it false;
     * onRequestPermissionsResult opens the chooser directly instead of reading it.
     */
    private boolean audioPermissionGranted;

    @BindViewId(R.id.layout_background)
    View layoutBackground;

    @Override
    public String getPageAlias() {
        return "record_start";
    }

    @Override
    public void onShown() {
        super.onShown();

    }

    /**
     * Read from the arguments in getArgs; when it is null, the entry animation is never built and
     * animator stays null, so back hides the view at once.
     */
    AnimationInfo animationInfo;

    @Override
    protected void getArgs() {
        super.getArgs();
        animationInfo = getArgumentsSafe().getParcelable("arg_video_post_animation_info");
    }

    @Override
    protected void initView() {
        int radius = ScreenUtil.dpToPx(10.0F);
        Drawable contentBg = DrawableUtil.createRoundRectWithPadding(-1, new float[]{}, new int[]{});
        DrawableUtil.setBackgroundCompat(layoutBackground, contentBg);
        StatTags.setPageName(findViewById(R.id.tv_start_record), "record");
        StatTags.setPageName(findViewById(R.id.tv_edit_video), "edit");
        StatTags.setPageName(findViewById(R.id.tv_publish_pic), "publish_pic");
        StatTags.setPageName(findViewById(R.id.iv_close), "close");
    }

    @Override
    protected void initData() {
        audioPermissionGranted = hasPermission("android.permission.RECORD_AUDIO");

        EasyFragmentLogger.log("mAudioPermission--%b", audioPermissionGranted);
        EasyFragmentLogger.log("canDrawOverlays--%b", canDrawOverlays());
        EasyFragmentLogger.log("Build.VERSION.SDK_INT %d", Build.VERSION.SDK_INT);
    }

    @Override
    protected void initActions() {
        $.setClickListener(R.id.tv_start_record, v -> {
            startRecord();
        });

        $.setClickListener(R.id.tv_edit_video, v -> {
            VideoEditRouter.openChooseMedia(getEasyFragmentActivity(), 1);
        });
        $.setClickListener(R.id.tv_publish_pic, v -> {
            VideoEditRouter.openChooseMediaWithAction(getEasyFragmentActivity(), 2, 1);
        });
        $.setClickListener(R.id.iv_close, v -> {
            onBackPressed();
        });
        // Tapping the content container closes the view the same way as the close icon, through
        // onBackPressed.
        $.setClickListener(R.id.layout_content_container, v -> onBackPressed());

        if (null != animationInfo) {
            // Waits for the first pre-draw so layout has run and the parent's top is known before
            // the start point is computed.
            layoutBackground.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The start point is the centre of the source rect with y shifted by the
                    // parent's top: a rect centred at (540, 800) under a parent whose top is 100
                    // gives (540, 700).
                    Point startPoint = new Point(animationInfo.getRect().centerX(), animationInfo.getRect().centerY() - ((View) layoutBackground.getParent()).getTop());
                    animator = new FloatAnimator.Builder(layoutBackground)
                            .setStartPoint(startPoint)
                            .enableDefaults()
                            .setDuration(200)
                            .setDelay(300)
                            .setEndAction(() -> {
                                // When the animator finishes, the view calls hide(false) on
                                // itself.
                                hide(false);
                            })
                            .build();
                    animator.start();
                    // Removing the listener makes this run only once; returning false cancels the
                    // current draw pass.
                    layoutBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    FloatAnimator animator;

    /**
     * start record
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startRecord() {
        // The checks run in a fixed order and stop at the first match: API below Lollipop, the
        // manufacturer check, missing overlay permission, a pending float guide, then audio
        // permission. Only a device passing all of them reaches the game chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtils.showToast(R.string.record_fail_by_api_version);
        } else if (isMeizu()) {
            ToastUtils.showToast(R.string.function_not_available);
        } else if (!canDrawOverlays()) {
            requestOverlayPermission();
        } else if (ActionDispatcher.getInstance().shouldShowFloatGuide()) {
            // When the guide is due, the record controller is initialised and the floating ball is
            // shown together with the guide, instead of going to the chooser.
            RecordController.getInstance().init(AppContextProvider.getContext());
            CommunityNavigator.showFloatGuide(getEasyFragmentActivity(), 1);
            FloatWindowManager.getInstance().showFloatBall("app");
            EasyFragmentLogger.log("Mask-0 showFloatBall ");
            EasyFragmentLogger.log("Mask-1 showFloatBallGuideMask ");
        } else {
            if (audioPermissionGranted) {
                CommunityNavigator.showScreenRecordChooseGame(getEasyFragmentActivity());
            } else {
                ToastUtils.showToast(R.string.record_fail_by_audio_permission);
                // Request code 1 is the one onRequestPermissionsResult handles; granting it there
                // opens the chooser.
                requestPermission("android.permission.RECORD_AUDIO", 1);
            }
        }
    }

    /**
     * whether overlays can be drawn
     */
    private boolean canDrawOverlays() {
        return WindowManagerCompat.canDrawOverlays(getContext());
    }

    /**
     * request overlay permission
     */
    private void requestOverlayPermission() {
        // The overlay settings call runs asynchronously while the authorization page is shown
        // straight away, so the two are not ordered against each other.
        $.runAsync(() -> WindowManagerCompat.manageDrawOverlays(getContext()));
        CommunityNavigator.showAuthorization(getEasyFragmentActivity(), 4);
    }

    /**
     * whether the permission is granted
     */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * request permission
     */
    private void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(getEasyFragmentActivity(), new String[]{permission}, requestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only code 2 is handled. On M and above it re-queries the overlay permission and just
            // logs the outcome; below M nothing is checked.
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        EasyFragmentLogger.log("permission denied");
                        return;
                    }
                    EasyFragmentLogger.log("permission was granted");

                }
                break;
        }
    }

    /**
     * when user granted or deny the permission,it will be callback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyFragmentLogger.log("", requestCode);
        switch (requestCode) {
            //start record
            case 1:
                // An empty result array, which Android delivers when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    EasyFragmentLogger.log("permission was granted");
                    CommunityNavigator.showScreenRecordChooseGame(getEasyFragmentActivity());

                } else {
                    EasyFragmentLogger.log("permission denied");
                }
                break;
        }
    }

    /**
     * whether the device is a meizu
     */
    private boolean isMeizu() {
        return ManufacturerUtil.isMeizu();
    }

    @Override
    public boolean onBackPressed() {
        // Once the entry animation exists, back dismisses the animator instead of hiding directly;
        // otherwise it hides at once. It always returns true, so back is consumed here.
        if (animator != null) {
            animator.dismiss();
        } else {
            hide(false);
        }
        return true;
    }


}
